/*
 * Holds one reminder entry exchanged as JSON through Gson under the names pushtime, id, status and
 * type. Two entries are equal when id, pushTime and type all match, so status plays no part in
 * equality or in the hash.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FcmMessage {
    @Expose
    @SerializedName("pushtime")
    public long pushTime;
    @Expose
    @SerializedName("id")
    public long id = -1L;
    @Expose
    @SerializedName("status")
    public int status = 0;
    @Expose
    @SerializedName("type")
    public int type = -1;

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            FcmMessage obj = (FcmMessage) o;
            return this.id == obj.id && this.pushTime == obj.pushTime && this.type == obj.type;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into an int by XOR of its high and low halves, using the same
        // fields that equals compares.
        int result = (int) (this.id ^ this.id >>> 32);
        result = 31 * result + (int) (this.pushTime ^ this.pushTime >>> 32);
        result = 31 * result + (int) (this.type);
        return result;
    }

    @Override
    public String toString() {
        return "FCMessage:{id:" + id + ",pushTime:" + pushTime + ",type:" + type + ",status:" + status + "}";
    }
}
