package com.galvofen.wsf.engine.policy.impl;

import com.galvofen.framework.model.metadata.MetadataRegistry;
import com.galvofen.wsf.model.IThing;

/**
 * What the policy manager asks of the program that hosts it.
 */
public interface PolicyManagerHost {

    MetadataRegistry getMetadataRegistry();

    /**
     * Loads the instance with the given id that a context names for the given dimension.
     */
    IThing loadCoordinate(String dimension, String id);
}
