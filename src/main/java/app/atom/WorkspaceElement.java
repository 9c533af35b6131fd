/*
 * Declares a workspace element key in the g_2.d namespace with no value class given, plus a title
 * attribute key built from a bare local name; subclasses create instances.
 */
package app.atom;

import com.google.gdata.model.j_2;
import com.google.gdata.util.g_2;

import xmlmodel.XmlName;

public abstract class WorkspaceElement extends j_2 {
	public static final xmlmodel.XmlElementKey workspaceKey 
      = xmlmodel.XmlElementKey.withoutValue(new XmlName(g_2.d, "workspace"), 
          WorkspaceElement.class);
	public static final xmlmodel.XmlAttributeKey titleAttr 
      = xmlmodel.XmlAttributeKey.of(new XmlName("title"));

  protected WorkspaceElement() {
    super(null);
  }
}
