// Stand-in for bunkercore: a player's money.
package org.com.bunkercore.capability;

public class EconomyComponent {
    private float money;

    public float getMoneyValue() {
        return money;
    }

    public void setMoneyValue(float value) {
        money = value;
    }

    /** Adds a positive, finite amount; anything else is refused. */
    public boolean tryAdd(float amount) {
        if (!(amount > 0) || !Float.isFinite(money + amount))
            return false;
        money += amount;
        return true;
    }
}
