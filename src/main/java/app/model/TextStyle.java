/*
 * Mutable holder of text style settings whose numbers start at -1 or NaN and whose strings start
 * empty, with copy giving a separate instance.
 */
package app.model;

public class TextStyle {

    public String name = "";
    public String title = "";

    public int weight = -1;
    public int size = -1;
    public int position = -1;

    public double opacity = Double.NaN;

    public String family = "";

    /**
     * Copies each field by plain assignment; strings are immutable, so sharing them cannot leak
     * changes from one copy to the other.
     */
    public TextStyle copy() {
        TextStyle style = new TextStyle();

        style.title = this.title;
        style.name = this.name;

        style.weight = this.weight;
        style.position = this.position;
        style.size = this.size;

        style.opacity = this.opacity;

        style.family = this.family;

        return style;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
