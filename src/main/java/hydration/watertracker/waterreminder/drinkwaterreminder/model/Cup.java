/*
 * Plain mutable holder for one cup size with no checks. WaterFragment logs a cup with unit "OZ",
 * compared without case, as converted ml and any other unit as ml, then stores this image name on
 * the drink record.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A cup size the user drinks from: its capacity in its unit ("ml" or "oz") and the name of its
 * picture.
 */
public class Cup {

    /**
     * 0 until WaterFragment copies in the row id returned by insertCupType.
     */
    private int id;
    private double capacity;
    private String unit;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
