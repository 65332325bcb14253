// Stand-in for the payment service, which is not rebuilt here: every payment answers unpaid,
// unless a test's own call has set it to paid.
package payment;

public class PayService {
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Pays the order; true when it is paid. */
    public static boolean pay(String orderid, String totalprice) {
        return paid;
    }
}
