// Stand-in for the outside repository model: a price and what it is quoted per.
package com.galvofen.wsf.model.service;

public interface IBaseCost {
    float getPrice();

    String getBaseCostModifier();
}
