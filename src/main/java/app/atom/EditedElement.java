/*
 * Declares the key for an element named edited in the g_2.d namespace whose value type is
 * datetime.Timestamp; instances come only from subclasses.
 */
package app.atom;

import com.google.gdata.model.j_2;
import com.google.gdata.util.g_2;

import xmlmodel.XmlName;

public abstract class EditedElement extends j_2 {
	public static final xmlmodel.XmlElementKey editedKey 
      = xmlmodel.XmlElementKey.of(new XmlName(g_2.d, "edited"),
          datetime.Timestamp.class, EditedElement.class);

  protected EditedElement() {
    super(null);
  }
}
