// Stand-in for the outside repository model: a priced resource.
package com.galvofen.wsf.model.service;

import com.galvofen.wsf.model.IThing;

public interface IResource extends IThing {
    IBaseCost getBaseCost();
}
