/*
 * Checks through reflection that each static int field of the id-holder classes equals the
 * generated R field of the same name in its paired resource type. It also checks that the
 * resource's entry name, with dots turned into underscores, matches the field name. Holder fields
 * with no generated counterpart, and resource types that were never generated, are skipped. At
 * least one field must still be compared.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The id holders and R agree: a holder's id resolves to the resource of the field's name. */
@RunWith(RobolectricTestRunner.class)
public class HolderIdsTest {

    @Test
    public void everyBuiltResourceHasItsHoldersId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each row pairs a holder class with the name of the nested R class it mirrors, such as
        // LayoutIds with R$layout.
        Object[][] holders = {
            {LayoutIds.class, "layout"}, {StringResources.class, "string"}, {AboutIds.class, "raw"},
            {StyleResources.class, "style"}, {DrawableResources.class, "drawable"}, {ResourceIds.class, "id"},
            {MenuIds.class, "menu"}, {ExtraResourceIds.class, "xml"}, {OnboardingIds.class, "navigation"}};
        int checked = 0;
        for (Object[] pair : holders) {
            // Null when that R type was not generated; the check below then skips every field of
            // this holder.
            Class<?> rType = builtType((String) pair[1]);
            for (Field field : ((Class<?>) pair[0]).getDeclaredFields()) {
                // Only static int fields are compared; instance fields and fields of other types
                // are ignored.
                if (rType == null || !Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
                Field built;
                try {
                    // getField finds only public fields, so a holder field whose name has no
                    // public R counterpart is skipped rather than failed.
                    built = rType.getField(field.getName());
                } catch (NoSuchFieldException notBuilt) {
                    continue;
                }
                int id = field.getInt(null);
                assertEquals(field.toString(), built.getInt(null), id);
                // Resource entry names may contain dots while Java field names use underscores, so
                // an entry named a.b must match a field named a_b.
                assertEquals(field.toString(), field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
                checked++;
            }
        }
        // Fails the run if every pair was skipped and nothing was actually compared.
        assertTrue(checked > 0);
        assertEquals("app_name", resources.getResourceEntryName(StringResources.app_name));
    }

    /**
     * Loads the nested class by its binary name, R$type, and returns null when the build produced
     * no resources of that type.
     */
    private static Class<?> builtType(String type) {
        try {
            return Class.forName(R.class.getName() + "$" + type);
        } catch (ClassNotFoundException noneBuilt) {
            return null;
        }
    }
}
