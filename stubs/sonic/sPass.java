/*
 * Plain stand-in for the SonicWall firewall's own sPass applet, a device's user interface that is
 * served by the firewall and can't be had here. It lets DummyAppletStub compile and host an applet;
 * it does no work of the device's.
 */
package sonic;

import java.applet.Applet;

public class sPass extends Applet
{
}
