package com.obnolix.royal_taxi.manager;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.model.TakeOrderObject.OrderDataObject.OrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies the dispatch socket's order events to the take-order list. Each method takes the list
 * on screen and returns a new list; orders are matched by id and kept newest (highest id) first.
 * An event whose lms is older than the order's own lms is stale and changes nothing; an applied
 * event's lms becomes the order's lms.
 */
public class TakeOrderObjectHandler {

    /**
     * Orders held by a driver (occupyOrder). They leave the list and wait here until they are
     * released, back into the list, or taken, cancelled or expired.
     */
    private static Map<Integer, OrderList> heldOrders = new HashMap<>();

    /**
     * newOrder: the order in the JSON replaces the one with its id, or goes to the top.
     */
    public static List<OrderList> getOrderObjectHandler(List<OrderList> list, String orderJson) {
        OrderList order = new Gson().fromJson(orderJson, OrderList.class);
        List<OrderList> result = new ArrayList<>(list);
        heldOrders.remove(order.getOrderId());
        int index = indexOf(result, order.getOrderId());
        if (index >= 0) {
            result.set(index, order);
        } else {
            result.add(0, order);
        }
        return result;
    }

    /**
     * Leaves out the orders made by the drivers (phone numbers) who blacklisted this one. A null
     * list of numbers leaves every order in.
     */
    public static List<OrderList> removeOrderFromBlackListedBy(List<OrderList> list, List<String> blackListedBy) {
        List<OrderList> result = new ArrayList<>();
        for (OrderList order : list) {
            if (blackListedBy == null || !blackListedBy.contains(order.getPhone())) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * occupyOrder: the order leaves the list and is kept aside while held.
     */
    public static List<OrderList> occupyOrderObjectHandler(List<OrderList> list, int orderId, long lms) {
        List<OrderList> result = new ArrayList<>(list);
        int index = indexOf(result, orderId);
        if (index >= 0 && lms >= result.get(index).getLms()) {
            OrderList order = result.remove(index);
            order.setLms(lms);
            heldOrders.put(orderId, order);
        }
        return result;
    }

    /**
     * releaseOrder: a held order goes back into the list at its place by id.
     */
    public static List<OrderList> releaseOrderObjectHandler(List<OrderList> list, int orderId, long lms) {
        List<OrderList> result = new ArrayList<>(list);
        OrderList order = heldOrders.get(orderId);
        if (order != null && lms >= order.getLms() && indexOf(result, orderId) < 0) {
            heldOrders.remove(orderId);
            order.setLms(lms);
            int index = 0;
            while (index < result.size() && result.get(index).getOrderId() > orderId) {
                index++;
            }
            result.add(index, order);
        }
        return result;
    }

    /**
     * expireOrder, orderTaken, cancelOrder: the order is dropped, from the list and from the held
     * ones.
     */
    public static List<OrderList> removeOrderObjectHandler(List<OrderList> list, int orderId, long lms) {
        List<OrderList> result = new ArrayList<>(list);
        OrderList order = find(result, orderId);
        if (order != null && lms >= order.getLms()) {
            result.remove(order);
            heldOrders.remove(orderId);
        }
        return result;
    }

    /**
     * locationLockOff: the order may be taken from any distance.
     */
    public static List<OrderList> releaseLocationLockOrderObjectHandler(List<OrderList> list, int orderId, long lms) {
        OrderList order = find(list, orderId);
        if (order != null && lms >= order.getLms()) {
            order.setLocationLock(false);
            order.setLms(lms);
        }
        return new ArrayList<>(list);
    }

    /**
     * ePaymentLockOff: the order may be taken without e-payment.
     */
    public static List<OrderList> releaseEPayLockOrderObjectHandler(List<OrderList> list, int orderId, long lms) {
        OrderList order = find(list, orderId);
        if (order != null && lms >= order.getLms()) {
            order.setPaymentMethodLock(false);
            order.setLms(lms);
        }
        return new ArrayList<>(list);
    }

    /**
     * orderExpireSoon: the order's row says it expires soon.
     */
    public static List<OrderList> orderExpireSoonObjectHandler(List<OrderList> list, int orderId, long lms) {
        OrderList order = find(list, orderId);
        if (order != null && lms >= order.getLms()) {
            order.setOrderExpireSoon(true);
            order.setLms(lms);
        }
        return new ArrayList<>(list);
    }

    /**
     * updateOrder: the new order replaces the one with its id, in the list or among the held
     * ones, unless it is older (lms). An order known nowhere is not added.
     */
    public static List<OrderList> updateOrderObjectHandler(List<OrderList> list, OrderList order) {
        List<OrderList> result = new ArrayList<>(list);
        int index = indexOf(result, order.getOrderId());
        if (index >= 0) {
            if (order.getLms() >= result.get(index).getLms()) {
                result.set(index, order);
            }
        } else if (heldOrders.containsKey(order.getOrderId())) {
            if (order.getLms() >= heldOrders.get(order.getOrderId()).getLms()) {
                heldOrders.put(order.getOrderId(), order);
            }
        }
        return result;
    }

    private static int indexOf(List<OrderList> list, int orderId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOrderId() == orderId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The order with this id in the list, else the held one, else null.
     */
    private static OrderList find(List<OrderList> list, int orderId) {
        int index = indexOf(list, orderId);
        return index >= 0 ? list.get(index) : heldOrders.get(orderId);
    }
}
