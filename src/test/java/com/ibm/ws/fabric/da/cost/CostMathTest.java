/*
 * Checks that CostMath.computeCost turns an endpoint's base cost into a per-minute figure for each
 * time unit, and gives zero for a zero price, a missing base cost or a null resource.
 */
package com.ibm.ws.fabric.da.cost;

import static org.junit.Assert.assertEquals;

import com.galvofen.wsf.model.service.BaseCost;
import com.galvofen.wsf.model.service.IResource;
import com.galvofen.wsf.model.service.ServiceEndpoint;

import org.junit.Test;

public class CostMathTest {

    private static float cost(BaseCost baseCost) {
        IResource resource = new ServiceEndpoint("e", baseCost, null, true, 0, 24);
        return CostMath.computeCost(resource);
    }

    @Test
    public void yearlyPriceIsNormalisedPerMinute() {
        // A year has 525600 minutes, so 525600 per year is 1 per minute.
        assertEquals(1.0f, cost(new BaseCost(525600f, "Year")), 1e-6f);
    }

    @Test
    public void eachModifierZeroPriceAndMissingCost() {
        assertEquals(1.0f, cost(new BaseCost(43200f, "Month")), 1e-6f);
        assertEquals(1.0f, cost(new BaseCost(1440f, "Day")), 1e-6f);
        assertEquals(1.0f, cost(new BaseCost(60f, "Hour")), 1e-6f);
        // 0.5 per second times 60 seconds is 30 per minute; a null unit leaves the price of 2
        // unchanged.
        assertEquals(30.0f, cost(new BaseCost(0.5f, "Second")), 1e-6f);
        assertEquals(2.0f, cost(new BaseCost(2f, null)), 1e-6f);
        assertEquals(0f, cost(new BaseCost(0f, "Second")), 0f);
        assertEquals(0f, cost(null), 0f);
        assertEquals(0f, CostMath.computeCost(null), 0f);
    }
}
