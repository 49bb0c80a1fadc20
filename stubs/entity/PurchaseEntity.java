// Stand-in for the in-house billing module's purchase row: a state of 1 is purchased.
package entity;

public class PurchaseEntity {
    private final int purchaseState;

    public PurchaseEntity(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
