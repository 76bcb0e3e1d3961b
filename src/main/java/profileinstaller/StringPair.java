package profileinstaller;

import java.util.Objects;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String str, String str2) {
        this.first = str;
        this.second = str2;
    }

    /**
     * Null components compare equal, and hashCode uses the same two fields, keeping it consistent
     * with equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof StringPair) {
            StringPair stringPair = (StringPair) obj;
            return Objects.equals(stringPair.first, this.first) && Objects.equals(stringPair.second, this.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.first, this.second);
    }
}
