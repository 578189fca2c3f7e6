// Stand-in for the outside repository's base cost objects.
package com.galvofen.wsf.model.service;

public class BaseCost implements IBaseCost {
    private final float _price;
    private final String _modifier;

    public BaseCost(float price, String modifier) {
        _price = price;
        _modifier = modifier;
    }

    public float getPrice() {
        return _price;
    }

    public String getBaseCostModifier() {
        return _modifier;
    }
}
