/*
 * Callback that receives the GetCategoriesResponse when a categories request finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.GetCategoriesResponse;

public interface IGetCategoriesDelegate {
    void GetCategoriesComplete(GetCategoriesResponse response);
}
