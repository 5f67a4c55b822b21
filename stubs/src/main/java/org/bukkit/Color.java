// Stand-in for the Bukkit server API: a colour, as red, green and blue.
package org.bukkit;

public final class Color {
    public static final Color WHITE = new Color(255, 255, 255);

    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).red == red && ((Color) o).green == green && ((Color) o).blue == blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }
}
