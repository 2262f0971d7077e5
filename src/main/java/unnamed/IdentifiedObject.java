package unnamed;

/**
 * Base of the resources that the server names by a numeric id.
 */
public class IdentifiedObject {
    private int id;

    public IdentifiedObject(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
