/*
 * Holds a name and a tag, each with a _bn variant, as four strings fixed by the constructor and
 * exposed only through getters.
 */
package ModelClass;

public class SuggestionsModel {
    String name, name_bn, tag, tag_bn;

    public SuggestionsModel(String name, String name_bn, String tag, String tag_bn) {
        this.name = name;
        this.name_bn = name_bn;
        this.tag = tag;
        this.tag_bn = tag_bn;
    }

    public String getName() {
        return name;
    }

    public String getName_bn() {
        return name_bn;
    }

    public String getTag() {
        return tag;
    }

    public String getTag_bn() {
        return tag_bn;
    }
}
