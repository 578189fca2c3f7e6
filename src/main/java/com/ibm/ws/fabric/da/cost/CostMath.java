package com.ibm.ws.fabric.da.cost;

import com.galvofen.wsf.model.service.IResource;

/**
 * Converts a resource's base price to a price per minute, so prices quoted per year, month, day,
 * hour or second can be compared directly.
 */
public final class CostMath {
	
	// numbers of minutes in each duration
	private static final int MINUTES_PER_HOUR = 60;
	private static final int MINUTES_PER_DAY = MINUTES_PER_HOUR * 24;
	private static final int MINUTES_PER_MONTH = MINUTES_PER_DAY * 30;
	/**
	 * 365 * 1440 = 525600 minutes; a month is fixed at 30 days, which is 43200 minutes.
	 */
	private static final int MINUTES_PER_YEAR = MINUTES_PER_DAY * 365;
	
	// normalise a duration down to the minute level
	private static final int SECONDS_PER_MINUTE = 60;

	/**
	 * Ctros. Private cos this is a utility class.
	 *
	 */
	private CostMath() {
	}
	
	/**
	 * Retrieve the base cost for a resource and convert to a uniform monetary amount based on price and modifier
	 * @param resource the resource to compute cost on
	 * @return the cost for a resource
	 */
	public static float computeCost(IResource resource) {
		if (resource == null) {
			return 0;
		}
		
		if (resource.getBaseCost() == null) {
			return 0;
		}
		
		float cost = resource.getBaseCost().getPrice();
		
		// A zero price is returned at once, without looking at the modifier.
		if (cost == 0) {
			return 0;
		}
		
		String mod = resource.getBaseCost().getBaseCostModifier();
		
		return computeCost(cost, mod);
	}
	
	/**
	 * Example: a price of 525600 with modifier "Year" gives 1.0 per minute. Any other modifier,
	 * including null, leaves the price as a per-minute price.
	 */
	private static float computeCost(float cost, String mod) {
		float normalized = cost;
		
		if ("Year".equals(mod)) {
			normalized /= MINUTES_PER_YEAR;
		}
		else if ("Month".equals(mod)) {
			normalized /= MINUTES_PER_MONTH;
		}
		else if ("Day".equals(mod)) {
			normalized /= MINUTES_PER_DAY;
		}
		else if ("Hour".equals(mod)) {
			normalized /= MINUTES_PER_HOUR;
		}
		else if ("Second".equals(mod)) {
			// A price per second is multiplied up, so 0.5 per second gives 30 per minute.
			normalized *= SECONDS_PER_MINUTE;
		}
		
		return normalized;
	}
}
