/*
 * Declares a collection element key in the g_2.d namespace with no value class given, and href and
 * title attribute keys built from bare local names; only subclasses can be instantiated.
 */
package app.atom;

import com.google.gdata.model.j_2;
import com.google.gdata.util.g_2;

import xmlmodel.XmlName;

public abstract class CollectionElement extends j_2 {
	public static final xmlmodel.XmlElementKey collectionKey 
      = xmlmodel.XmlElementKey.withoutValue(new XmlName(g_2.d, "collection"), 
          CollectionElement.class);
	public static final xmlmodel.XmlAttributeKey hrefAttr 
      = xmlmodel.XmlAttributeKey.of(new XmlName("href"));
  public static final xmlmodel.XmlAttributeKey titleAttr 
      = xmlmodel.XmlAttributeKey.of(new XmlName("title"));

  protected CollectionElement() {
    super(null);
  }
}
