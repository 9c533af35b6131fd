/*
 * Builds one static wire-format object shared by all instances. The first static block creates it
 * from Service.h(), registers PrimaryFormatParser with PrimaryFormatGenerator and
 * SecondaryFormatParser with SecondaryFormatGenerator under two a_2 keys, then calls b() on it.
 * Each constructor passes that same object to v() right after the GoogleService constructor, and
 * getWireFormat returns it.
 */
package gdata.service;

import com.google.gdata.client.GoogleService;
import com.google.gdata.client.Service;

import escape.Escaper;
import generator.PrimaryFormatGenerator;
import generator.SecondaryFormatGenerator;
import parser.PrimaryFormatParser;
import parser.SecondaryFormatParser;

/**
 * Super abstract class for Google service
 * 
 */
public abstract class AbstractGoogleService extends GoogleService {

	public AbstractGoogleService(String applicationName, String serviceName, String clientId, String developerKey) {
		super(applicationName, serviceName, clientId, developerKey);
		v(wireFormat);
	}

	private static final com.google.gdata.wireformats.b_2 wireFormat;
	private static final Escaper escaper;

	static {
		wireFormat = new com.google.gdata.wireformats.b_2(Service.h());
		wireFormat.e(com.google.gdata.wireformats.a_2.l, new PrimaryFormatParser(), new PrimaryFormatGenerator());
		wireFormat.e(com.google.gdata.wireformats.a_2.m, new SecondaryFormatParser(), new SecondaryFormatGenerator());
		wireFormat.b();
	}

	private int counter = 0;

	public static com.google.gdata.wireformats.b_2 getWireFormat() {
		return wireFormat;
	}

	static {
		// Static initializers run in source order, so this block runs after wireFormat is fully
		// set up.
		escaper = new Escaper(" !\"#$&'()*+,-./:;<=>?@[\\]^_`{|}~", false);
	}


}
