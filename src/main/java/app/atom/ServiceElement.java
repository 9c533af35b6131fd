/*
 * Declares a service element key in the g_2.d namespace with Void as its value type, on a class
 * that also implements docmodel.DocumentRoot.
 */
package app.atom;

import com.google.gdata.model.j_2;
import com.google.gdata.util.g_2;

import xmlmodel.XmlName;

public abstract class ServiceElement extends j_2 implements docmodel.DocumentRoot {
	public static final xmlmodel.XmlElementKey serviceKey 
      = xmlmodel.XmlElementKey.of(new XmlName(g_2.d, "service"), 
          Void.class, ServiceElement.class);

  protected ServiceElement() {
    super(null);
  }
}
