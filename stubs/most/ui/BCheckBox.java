package most.ui;

/** Stand-in for the host program that loads the plug-in: a check box, which the plug-in only declares. */
public class BCheckBox {
}
