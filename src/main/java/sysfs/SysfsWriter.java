package sysfs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a value to a sysfs switch file, such as the LEDs and buzzer that
 * app.device.SysfsLedController drives.
 */
public class SysfsWriter {

    /**
     * Writes value to file, after its content when append is set and in its place otherwise. A
     * file that can't be written (no such device) is left as it is, as the callers expect no error.
     */
    public static void write(File file, String value, boolean append) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(value);
        } catch (IOException e) {
            // no such switch on this device
        }
    }
}
