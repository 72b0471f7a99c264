/*
 * Holds a response with an int status, a message and an OrderDataObject whose list of OrderList
 * entries each carry one order's fields: identifiers, phone and location strings, flags,
 * coordinates, lock settings and counters. Values move only through setters and getters; the only
 * computed result is getFlags, which parses its stored string into an int on each call. Nested
 * classes are non-static inner classes, so an OrderList needs an OrderDataObject, which in turn
 * needs a TakeOrderObject, e.g. take.new OrderDataObject() then data.new OrderList().
 */
package com.obnolix.royal_taxi.model;

import java.util.List;

public class TakeOrderObject {

    /**
     * This class has no accessor for this field; the hash reachable through getters is the
     * separate one inside OrderDataObject.
     */
    private String hash;
    /**
     * Null until setData is called; read getData().getOrderList() only after checking both levels
     * for null.
     */
    private OrderDataObject data;
    private int status;
    private String message;

    public OrderDataObject getData() {
        return data;
    }
    public void setData(OrderDataObject data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    //-- Nested Data Object Class --
    public class OrderDataObject{
        private String hash;
        /**
         * setOrderList stores the given reference without copying; null when never set, which
         * differs from an empty list.
         */
        private List<OrderList> orderList;

        public List<OrderList> getOrderList() {
            return orderList;
        }
        public void setOrderList(List<OrderList> orderList) {
            this.orderList = orderList;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        /**
         * One order entry; inner class of OrderDataObject, so it is created as data.new
         * OrderList(). Primitive fields read as 0 or false and reference fields as null until
         * their setters run.
         */
        public class OrderList{
            private int orderId;
            private String timer;
            private String phone;
            /**
             * Read and written through getFirstName and setFirstName, not nickName accessors, so
             * JavaBeans-style property naming sees firstName for this field.
             */
            private String nickName;
            private String startPoint;
            private String endPoint;
            private String timeNeeded;
            private String remarks;
            private String status;
            private String takenBy;
            private String clientPhone;
            private int clientNumber;
            /**
             * Held as a string but returned as an int by getFlags, so the setter and getter types
             * differ.
             */
            private String flags;
            private String clientDeviceId;
            private String secondEndPoint;
            /**
             * The accessors are isStreetClient and setStreetClient, so the JavaBeans property name
             * is streetClient rather than isStreetClient.
             */
            private boolean isStreetClient;
            private String createDate;
            private String deviceId;
            private String arriveTime;
            private String owner;
            private int notification;
            private String occupiedBy;
            private long timeLeft;
            private String taxiType;

            /**
             * Primitive numbers default to 0, so an unset position reads as latitude 0.0 and
             * longitude 0.0 rather than as missing.
             */
            private long lms;
            private double longitude;
            private double latitude;
			private boolean adminOnly;
			private boolean isGroup;
			private String groupName;
			
			/**
			 * Read and written through isOrderExpireSoon and setOrderExpireSoon, not isExpireSoon,
			 * so the property name seen from the accessors is orderExpireSoon.
			 */
			private boolean expireSoon;
			
			private boolean locationLock;
			/**
			 * Null unless set. Nothing here ties it to locationLock, so that flag can be true
			 * while this is null; callers must check both.
			 */
			private LocationLockData locationLockData;
			
			
			private int tips;
			private int groupFlowLevel;
			private boolean paymentMethodLock;
			private int paymentMethod;
			private boolean newClient;
			private String appIdentifier;
			
			/**
			 * Capitalised field; setStops assigns it without this because the parameter stops
			 * differs only in case.
			 */
			private int Stops;
			/**
			 * delete is not a Java keyword, so it can serve as a field name here.
			 */
			private int delete;
			private String taxiCategory;

            public String getTaxiCategory() {
				return taxiCategory;
			}

			public void setTaxiCategory(String taxiCategory) {
				this.taxiCategory = taxiCategory;
			}

			public String getAppIdentifier() {
				return appIdentifier;
			}

			public void setAppIdentifier(String appIdentifier) {
				this.appIdentifier = appIdentifier;
			}

			public boolean isNewClient() {
				return newClient;
			}

			public void setNewClient(boolean newClient) {
				this.newClient = newClient;
			}

			public boolean isPaymentMethodLock() {
				return paymentMethodLock;
			}

			public void setPaymentMethodLock(boolean paymentMethodLock) {
				this.paymentMethodLock = paymentMethodLock;
			}

			public int getPaymentMethod() {
				return paymentMethod;
			}

			public void setPaymentMethod(int paymentMethod) {
				this.paymentMethod = paymentMethod;
			}

			public int getGroupFlowLevel() {
				return groupFlowLevel;
			}

			public void setGroupFlowLevel(int groupFlowLevel) {
				this.groupFlowLevel = groupFlowLevel;
			}

			public int getTips() {
				return tips;
			}
			
			public void setTips(int tips) {
				this.tips = tips;
			}

			public boolean isLocationLock() {
				return locationLock;
			}

			public void setLocationLock(boolean locationLock) {
				this.locationLock = locationLock;
			}

			public LocationLockData getLocationLockData() {
				return locationLockData;
			}

			public void setLocationLockData(LocationLockData locationLockData) {
				this.locationLockData = locationLockData;
			}

			public boolean isOrderExpireSoon() {
				return expireSoon;
			}

			public void setOrderExpireSoon(boolean expireSoon) {
				this.expireSoon = expireSoon;
			}

			/**
			 * The method isGroup and the field isGroup share a name, which Java allows because
			 * fields and methods live in separate namespaces; the matching setter is setGroup.
			 */
			public boolean isGroup() {
				return isGroup;
			}

			public void setGroup(boolean isGroup) {
				this.isGroup = isGroup;
			}

			public String getGroupName() {
				return groupName;
			}

			public void setGroupName(String groupName) {
				this.groupName = groupName;
			}

			public long getTimeLeft() {
				return timeLeft;
			}

			public void setTimeLeft(long timeLeft) {
				this.timeLeft = timeLeft;
			}

			public int getOrderId() {
                return orderId;
            }

            public void setOrderId(int orderId) {
                this.orderId = orderId;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            /**
             * Returns the nickName field.
             */
            public String getFirstName() {
                return nickName;
            }

            public void setFirstName(String nickName) {
                this.nickName = nickName;
            }

            public String getStartPoint() {
                return startPoint;
            }

            public void setStartPoint(String startPoint) {
                this.startPoint = startPoint;
            }

            public String getEndPoint() {
                return endPoint;
            }

            public void setEndPoint(String endPoint) {
                this.endPoint = endPoint;
            }

            public String getClientPhone() {
                return clientPhone;
            }

            public void setClientPhone(String clientPhone) {
                this.clientPhone = clientPhone;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getTimer() {
                return timer;
            }

            public void setTimer(String timer) {
                this.timer = timer;
            }

            public int getClientNumber() {
                return clientNumber;
            }

            public void setClientNumber(int clientNumber) {
                this.clientNumber = clientNumber;
            }

            public String getTakenBy() {
                return takenBy;
            }

            public void setTakenBy(String takenBy) {
                this.takenBy = takenBy;
            }

            public String getOwner() {
                return owner;
            }

            public void setOwner(String owner) {
                this.owner = owner;
            }
            public String getRemarks() {
                return remarks;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }

            public String getTimeNeeded() {
                return timeNeeded;
            }

            public void setTimeNeeded(String timeNeeded) {
                this.timeNeeded = timeNeeded;
            }
			
            public int getStops() {
				return Stops;
			}

			public void setStops(int stops) {
				Stops = stops;
			}

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            /**
             * Parses on every call: "3" gives 3 and "-1" gives -1, but null, "", " 3", "3.0" or
             * "2147483648" throw NumberFormatException. An unset or non-numeric flags value
             * therefore yields an exception, not a default.
             */
            public int getFlags() {
                return Integer.parseInt(flags);
            }

            /**
             * Stores the raw string without parsing, so bad input is only detected later, when
             * getFlags is called.
             */
            public void setFlags(String flags) {
                this.flags = flags;
            }

            public String getClientDeviceId() {
                return clientDeviceId;
            }

            public void setClientDeviceId(String clientDeviceId) {
                this.clientDeviceId = clientDeviceId;
            }

            public String getSecondEndPoint() {
                return secondEndPoint;
            }

            public void setSecondEndPoint(String secondEndPoint) {
                this.secondEndPoint = secondEndPoint;
            }

            public String getOccupiedBy() {
                return occupiedBy;
            }

            public void setOccupiedBy(String occupiedBy) {
                this.occupiedBy = occupiedBy;
            }

            public String getArriveTime() {
                return arriveTime;
            }

            public void setArriveTime(String arriveTime) {
                this.arriveTime = arriveTime;
            }

            public int getNotification() {
                return notification;
            }

            public void setNotification(int notification) {
                this.notification = notification;
            }

            public boolean isStreetClient() {
                return isStreetClient;
            }

            public void setStreetClient(boolean isStreetClient) {
                this.isStreetClient = isStreetClient;
            }

			public boolean isAdminOnly() {
				return adminOnly;
			}

			public void setAdminOnly(boolean adminOnly) {
				this.adminOnly = adminOnly;
			}

            public String getTaxiType() {
                return taxiType;
            }

            public void setTaxiType(String taxiType) {
                this.taxiType = taxiType;
            }

            public long getLms() {
                return lms;
            }

            public void setLms(long lms) {
                this.lms = lms;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

			public int getDelete() {
				return delete;
			}

			public void setDelete(int delete) {
				this.delete = delete;
			}
			
			/**
			 * Two ints with no unit fixed by this class; both read as 0 until set. As an inner
			 * class of OrderList, it is created as order.new LocationLockData().
			 */
			public class LocationLockData{
				private int distance;
				private int lockTime;
				
				public int getDistance() {
					return distance;
				}
				public void setDistance(int distance) {
					this.distance = distance;
				}
				public int getLockTime() {
					return lockTime;
				}
				public void setLockTime(int lockTime) {
					this.lockTime = lockTime;
				}
			}

        }// -- Nested 2: OrderList --
    }// -- Nested 1: OrderDataObject --

} // --- TAKE ORDER object ---
