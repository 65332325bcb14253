/*
 * Holds one order result as a plain mutable bean: an outer wrapper with two status strings and one
 * nested entity carrying the order's details. Nothing is computed or checked. Each setter stores
 * its argument as given and each getter returns that same reference, so every field stays null
 * until set. All detail values, including prices, points and times, are kept as text, which leaves
 * any parsing or comparison to the caller.
 */
package com.elnolin.app.elnolin.model;

public class OrderInfo {
    /**
     * A single nested entity, not a collection. It stays null when no details were set, so callers
     * must check it before reading from it.
     */
    private LstEntity lst;
    /**
     * Free-form status text. This class enforces no set of values and supplies no default, so a
     * missing value reads back as null.
     */
    private String rst;
    private String msg;

    /**
     * Setters accept null and empty values without checks and overwrite whatever was stored
     * before.
     */
    public void setLst(LstEntity lst) {
        this.lst = lst;
    }

    public void setRst(String rst) {
        this.rst = rst;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LstEntity getLst() {
        return lst;
    }

    public String getRst() {
        return rst;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Static nested, so it can be created without an OrderInfo instance. It defines no equals or
     * hashCode, so two entities with identical fields still compare unequal.
     */
    public static class LstEntity {
        private String orderid;
        private String invoice;
        private String parentuserid;
        private String userid;
        private String shopid;
        /**
         * Stored as text, so summing or comparing prices means parsing first. Compared as strings,
         * "12.50" sorts after "100.00" because '2' is greater than '0' at the second character.
         */
        private String totalprice;
        private String deliverytype;
        private String addressid;
        private String addressall;
        private String paytype;
        private String paystate;
        private String orderstate;
        private String note;
        /**
         * The creation date and the step times below are plain strings in whatever format was
         * supplied. No parsing or time zone handling happens here.
         */
        private String createdate;
        private String shipment;
        /**
         * Points are text too, so "10" + "5" concatenates to "105" rather than adding up to 15.
         */
        private String points;
        private String logisticsnum;
        private String logisticsname;
        private String pickuptime;
        private String commonordernum;
        private String settle;
        private String isrebate;
        private String agentrebate;
        /**
         * Only steps 3, 5 and 6 have time fields, and there is nothing here for any other step
         * number.
         */
        private String step3time;
        private String step6time;
        private String step5time;

        /**
         * Each of these setters is a plain assignment with no validation, trimming or change
         * notification.
         */
        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setInvoice(String invoice) {
            this.invoice = invoice;
        }

        public void setParentuserid(String parentuserid) {
            this.parentuserid = parentuserid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public void setTotalprice(String totalprice) {
            this.totalprice = totalprice;
        }

        public void setDeliverytype(String deliverytype) {
            this.deliverytype = deliverytype;
        }

        public void setAddressid(String addressid) {
            this.addressid = addressid;
        }

        public void setAddressall(String addressall) {
            this.addressall = addressall;
        }

        public void setPaytype(String paytype) {
            this.paytype = paytype;
        }

        public void setPaystate(String paystate) {
            this.paystate = paystate;
        }

        public void setOrderstate(String orderstate) {
            this.orderstate = orderstate;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public void setShipment(String shipment) {
            this.shipment = shipment;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setLogisticsnum(String logisticsnum) {
            this.logisticsnum = logisticsnum;
        }

        public void setLogisticsname(String logisticsname) {
            this.logisticsname = logisticsname;
        }

        public void setPickuptime(String pickuptime) {
            this.pickuptime = pickuptime;
        }

        public void setCommonordernum(String commonordernum) {
            this.commonordernum = commonordernum;
        }

        public void setSettle(String settle) {
            this.settle = settle;
        }

        public void setIsrebate(String isrebate) {
            this.isrebate = isrebate;
        }

        public void setAgentrebate(String agentrebate) {
            this.agentrebate = agentrebate;
        }

        public void setStep3time(String step3time) {
            this.step3time = step3time;
        }

        public void setStep6time(String step6time) {
            this.step6time = step6time;
        }

        public void setStep5time(String step5time) {
            this.step5time = step5time;
        }

        /**
         * Getters return the stored reference directly, so a field that was never set reads back
         * as null.
         */
        public String getOrderid() {
            return orderid;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getParentuserid() {
            return parentuserid;
        }

        public String getUserid() {
            return userid;
        }

        public String getShopid() {
            return shopid;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public String getDeliverytype() {
            return deliverytype;
        }

        public String getAddressid() {
            return addressid;
        }

        public String getAddressall() {
            return addressall;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getPaystate() {
            return paystate;
        }

        public String getOrderstate() {
            return orderstate;
        }

        public String getNote() {
            return note;
        }

        public String getCreatedate() {
            return createdate;
        }

        public String getShipment() {
            return shipment;
        }

        public String getPoints() {
            return points;
        }

        public String getLogisticsnum() {
            return logisticsnum;
        }

        public String getLogisticsname() {
            return logisticsname;
        }

        public String getPickuptime() {
            return pickuptime;
        }

        public String getCommonordernum() {
            return commonordernum;
        }

        public String getSettle() {
            return settle;
        }

        public String getIsrebate() {
            return isrebate;
        }

        public String getAgentrebate() {
            return agentrebate;
        }

        public String getStep3time() {
            return step3time;
        }

        public String getStep6time() {
            return step6time;
        }

        public String getStep5time() {
            return step5time;
        }
    }
}
