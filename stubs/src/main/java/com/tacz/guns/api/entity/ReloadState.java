// Stand-in for TaCZ: a gun operator's reload state.
package com.tacz.guns.api.entity;

public class ReloadState {
    protected StateType stateType = StateType.NOT_RELOADING;

    public StateType getStateType() {
        return stateType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    public enum StateType {
        /**
         * TaCZ adds FINISHING states; this stub lacks them.
         */
        NOT_RELOADING, EMPTY_RELOAD_FEEDING, TACTICAL_RELOAD_FEEDING;

        public boolean isReloading() {
            return this != NOT_RELOADING;
        }
    }
}
