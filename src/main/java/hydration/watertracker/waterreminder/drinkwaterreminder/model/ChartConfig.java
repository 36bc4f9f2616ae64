package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * Holds one chart's data series and the renderer used to draw it; both stay null until set.
 */
public class ChartConfig {

    private org.achartengine.b.c dataSeries;

    private org.achartengine.c.e renderer;

    public org.achartengine.b.c getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(org.achartengine.b.c dataSeries) {
        this.dataSeries = dataSeries;
    }

    public org.achartengine.c.e getRenderer() {
        return renderer;
    }

    public void setRenderer(org.achartengine.c.e renderer) {
        this.renderer = renderer;
    }

}
