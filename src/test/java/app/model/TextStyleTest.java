/*
 * Checks that copy() and clone() of TextStyle each return a new object that carries the seven
 * field values set here.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class TextStyleTest {

    @Test
    public void copyAndCloneAreIndependentCopiesOfAllSevenFields() {
        TextStyle style = new TextStyle();
        style.name = "heading";
        style.title = "Heading";
        style.weight = 700;
        style.size = 18;
        style.position = 2;
        style.opacity = 0.5;
        style.family = "serif";

        for (TextStyle copy : new TextStyle[]{style.copy(), (TextStyle) style.clone()}) {
            assertNotSame(style, copy);
            assertEquals("heading", copy.name);
            assertEquals("Heading", copy.title);
            assertEquals(700, copy.weight);
            assertEquals(18, copy.size);
            assertEquals(2, copy.position);
            assertEquals(0.5, copy.opacity, 0);
            assertEquals("serif", copy.family);
            // Changing the copy's size and finding the original still at 18 shows that the two do
            // not share that field.
            copy.size = 10;
            assertEquals(18, style.size);
        }
    }
}
