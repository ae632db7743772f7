/*
 * Serializable holder for a device's name, address and info strings, filled through setters after
 * the empty constructor.
 */
package life.myplus.life.models;

import java.io.Serializable;

public class DeviceModel implements Serializable {

String d_name;
String d_addres;
String d_info;

    public DeviceModel(){

    }

    public String getD_name() {
        return d_name;
    }

    public void setD_name(String d_name) {
        this.d_name = d_name;
    }

    public String getD_addres() {
        return d_addres;
    }

    public void setD_addres(String d_addres) {
        this.d_addres = d_addres;
    }

    public String getD_info() {
        return d_info;
    }

    public void setD_info(String d_info) {
        this.d_info = d_info;
    }

    @Override
    public String toString() {
        // Only the name is used, so string conversion shows d_name, or null when it was never set.
        return d_name;
    }
}
