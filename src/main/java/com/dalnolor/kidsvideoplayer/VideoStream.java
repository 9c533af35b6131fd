/*
 * Extracts a playable stream address from one '&'-separated list of key=value pairs and exposes it
 * through getUrl.
 */
package com.dalnolor.kidsvideoplayer;

import java.util.HashMap;
import java.util.Map;

public class VideoStream {

	protected String mUrl;
	
	public VideoStream(String newUrl) {
		Map<String,String> qualityValues = null;
		String[] vals = newUrl.split("&");
		qualityValues = new HashMap<String,String>();
		for(int t=0;t<vals.length;t++){
			String[] val = vals[t].split("=");//Split into key-value pairs
			if(val!=null && val.length>=2) {
				qualityValues.put(val[0],val[1]);//Map key-value pairs
			}
		}
		// For example, "url=a&sig=b" gives "a&signature=b". If a key is absent, get returns null
		// and the string holds "null" in its place. Only the text between the first and second '='
		// of a pair is kept as its value.
		mUrl = qualityValues.get("url") + "&signature=" + qualityValues.get("sig");
	}
	
	public String getUrl() {
		return mUrl;
	}
}
