/*
 * Checks UnitConverter's millilitre/fluid-ounce and kilogram/pound conversions against fixed
 * values. Each round trip must return the starting amount within 1e-9, and a 500 ml limit must
 * widen to 17 fl oz.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversionTest {

    @Test
    public void volumesAndWeightsConvertBothWays() {
        assertEquals(16.907, UnitConverter.mlToFlOz(500), 0.001);
        assertEquals(500, UnitConverter.flOzToMl(UnitConverter.mlToFlOz(500)), 1e-9);
        assertEquals(154.324, UnitConverter.kgToLb(70), 0.001);
        assertEquals(70, UnitConverter.lbToKg(UnitConverter.kgToLb(70)), 1e-9);
        // a drink's limit allows the largest whole amount shown in fl oz
        assertEquals(UnitConverter.flOzToMl(17), UnitConverter.convertLimit(500), 1e-9);
    }
}
