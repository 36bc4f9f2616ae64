/*
 * Mutable record of one drink: date and time strings, an amount with its unit, an image reference,
 * water and progress figures, and a cup type code. Instances are copied with clone, which makes a
 * shallow field copy, and toString lists every field.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DrinkRecord implements Cloneable {

    /**
     * Cup type codes stored in cupType. They are static but not final, so the WATER default below
     * reads whatever value WATER holds when each instance is created.
     */
    public static int WATER = 1;

    public static int MILK = 2;

    public static int JUICE = 3;
    private int id;
    private String date;
    private String time;
    private double capacity;
    /**
     * Defaults to "ml" only for the no-argument constructor; the full constructor overwrites it,
     * so passing null there leaves unit null.
     */
    private String unit = "ml";
    private String image;
    private double water;
    private double progress;
    private int cupType = WATER;

    public DrinkRecord() {
    }

    /**
     * Sets every field except id, which stays 0 until setId is called.
     */
    public DrinkRecord(String date, String time, double capacity, String unit, String image, double water, double progress, int cupType) {
        this.date = date;
        this.time = time;
        this.capacity = capacity;
        this.unit = unit;
        this.image = image;
        this.water = water;
        this.progress = progress;
        this.cupType = cupType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getCapacity() {
        return capacity;
    }

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getCupType() {
        return cupType;
    }

    public void setCupType(int cupType) {
        this.cupType = cupType;
    }

    @Override
    public String toString() {
        return "DrinkRecord{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", capacity=" + capacity +
                ", unit='" + unit + '\'' +
                ", image='" + image + '\'' +
                ", water=" + water +
                ", progress=" + progress +
                ", cupType=" + cupType +
                '}';
    }

    @Override
    public Object clone() {
        // Object.clone copies each field, and Strings are immutable, so the copy shares no mutable
        // state. Because this class implements Cloneable the catch branch cannot run; if it did,
        // the method would return null.
        DrinkRecord o = null;
        try {
            o = (DrinkRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return o;
    }

}
