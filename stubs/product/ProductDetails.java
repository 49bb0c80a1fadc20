// Stand-in for the in-house billing module's product row, with the fields of Play's product
// details: prices in micro-units, periods as ISO 8601 ("P1M"), no free trial as "".
package product;

public class ProductDetails {
    private final String sku;
    private final long priceMicros;
    private final String currencyCode;
    private final long introPriceMicros;
    private final String introPricePeriod;
    private final int introPriceCycles;
    private final String freeTrialPeriod;

    public ProductDetails(String sku, long priceMicros, String currencyCode, long introPriceMicros, String introPricePeriod, int introPriceCycles, String freeTrialPeriod) {
        this.sku = sku;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.introPriceMicros = introPriceMicros;
        this.introPricePeriod = introPricePeriod;
        this.introPriceCycles = introPriceCycles;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getIntroPriceMicros() {
        return introPriceMicros;
    }

    public String getIntroPricePeriod() {
        return introPricePeriod;
    }

    public int getIntroPriceCycles() {
        return introPriceCycles;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
