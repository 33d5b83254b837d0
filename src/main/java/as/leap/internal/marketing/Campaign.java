/*
 * Mutable holder of a campaign's object id, type and target creative id. Every field starts null
 * and is read or replaced only through its getter and setter, which do no checks.
 */
package as.leap.internal.marketing;

/**
 * A marketing campaign that a push belongs to.
 */
public class Campaign {

    private String objectId;

    private String type;

    private String targetCreativeId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetCreativeId() {
        return targetCreativeId;
    }

    public void setTargetCreativeId(String targetCreativeId) {
        this.targetCreativeId = targetCreativeId;
    }
}
