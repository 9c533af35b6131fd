/*
 * Declares the key for an element named accept in the g_2.d namespace, typed with String values.
 */
package app.atom;

import com.google.gdata.model.j_2;
import com.google.gdata.util.g_2;

import xmlmodel.XmlName;

public abstract class AcceptElement extends j_2 {
	public static final xmlmodel.XmlElementKey acceptKey
      = xmlmodel.XmlElementKey.of(new XmlName(g_2.d, "accept"),
           String.class, AcceptElement.class);

  protected AcceptElement() {
    super(null);
  }
}
