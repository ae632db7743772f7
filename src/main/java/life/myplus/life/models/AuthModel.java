/*
 * Holds a Bluetooth device's address and name, both filled in through setters after the empty
 * constructor.
 */
package life.myplus.life.models;

import java.util.Objects;

/**
 * A Bluetooth device found while adding a friend. Two models are equal when their device addresses are.
 */
public class AuthModel {

    private String deviceAddress;
    private String deviceName;

    public AuthModel() {
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Only the address is compared and the name is ignored. A device seen again under another name
     * therefore matches its earlier entry, and two models with null addresses are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthModel)) return false;
        return Objects.equals(deviceAddress, ((AuthModel) o).deviceAddress);
    }

    /**
     * Hashes the address alone, which keeps it consistent with equals so models behave correctly
     * in hash-based sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(deviceAddress);
    }
}
