/*
 * Callback that receives the PostEventsResponse once an events post finishes.
 */
package com.valnotix.adr.service.interfaces;

import com.valnotix.adr.service.response.PostEventsResponse;

public interface IPostEventsDelegate {
    void PostEventsComplete(PostEventsResponse response);
}
