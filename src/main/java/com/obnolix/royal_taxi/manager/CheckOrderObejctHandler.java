package com.obnolix.royal_taxi.manager;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.model.CheckOrderObject.OrderDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the dispatch socket's record events into the order records list by order id (oID).
 */
public class CheckOrderObejctHandler {

    /**
     * A new record (JSON) replaces the one with its id, or goes to the top, newest first.
     * Returns a new list and leaves the given one as it was.
     */
    public static List<OrderDataObject> getOrderObjectHandler(List<OrderDataObject> list, String orderJson) {
        OrderDataObject order = new Gson().fromJson(orderJson, OrderDataObject.class);
        List<OrderDataObject> result = new ArrayList<>(list);
        int index = indexOf(result, order.getoID());
        if (index >= 0) {
            result.set(index, order);
        } else {
            result.add(0, order);
        }
        return result;
    }

    /**
     * An updated record replaces the one with its id unless it is older (lms), in the given list
     * itself, which is returned. A record not in the list is not added.
     */
    public static List<OrderDataObject> updateOrderObjectHandler(List<OrderDataObject> list, OrderDataObject order) {
        int index = indexOf(list, order.getoID());
        if (index >= 0 && order.getLms() >= list.get(index).getLms()) {
            list.set(index, order);
        }
        return list;
    }

    private static int indexOf(List<OrderDataObject> list, int oID) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getoID() == oID) {
                return i;
            }
        }
        return -1;
    }
}
