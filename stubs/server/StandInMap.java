/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * This file draws the K_GETMAP image: a PNG made with java.awt.image.BufferedImage and
 * javax.imageio (headless AWT, no text so no fonts are needed): a coordinate grid, the data's
 * streets and places around the position, a scale bar and a marker at the position.
 */

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Renders map images for the stand-in server.
 */
public final class StandInMap {

    /** Ground metres per pixel: a 176-pixel-wide phone map shows about 1.4 km. */
    public static final double METRES_PER_PIXEL = 8.0;

    /** Largest image (width * height) the server draws; bigger requests get ERR?MAP_MEMORY. */
    public static final long MAX_PIXELS = 1000000L;

    private StandInMap() {
    }

    /**
     * Draws the map centred on (lat, lon).
     * @return the PNG bytes
     */
    public static byte[] render(StandInData data, double lat, double lon, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Projection p = new Projection(lat, lon, width, height);

            // land
            g.setColor(new Color(242, 239, 228));
            g.fillRect(0, 0, width, height);

            // grid on round coordinates (every 0.005 degrees), so it moves with the position
            g.setColor(new Color(214, 210, 196));
            g.setStroke(new BasicStroke(1f));
            double step = 0.005;
            double latSpan = height * METRES_PER_PIXEL / 110574.0;
            double lonSpan = width * METRES_PER_PIXEL / (111320.0 * Math.cos(Math.toRadians(lat)));
            for (double la = Math.floor((lat - latSpan) / step) * step; la <= lat + latSpan; la += step) {
                int y = p.y(la);
                g.drawLine(0, y, width, y);
            }
            for (double lo = Math.floor((lon - lonSpan) / step) * step; lo <= lon + lonSpan; lo += step) {
                int x = p.x(lo);
                g.drawLine(x, 0, x, height);
            }

            // streets
            for (StandInData.Street s : data.streets) {
                int x1 = p.x(s.lon1), y1 = p.y(s.lat1), x2 = p.x(s.lon2), y2 = p.y(s.lat2);
                if (!p.near(x1, y1, x2, y2)) {
                    continue;
                }
                g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.setColor(new Color(170, 164, 150));
                g.drawLine(x1, y1, x2, y2);
                g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.setColor(Color.WHITE);
                g.drawLine(x1, y1, x2, y2);
            }

            // places, coloured by the hundreds of their category code
            for (StandInData.Place pl : data.places) {
                int x = p.x(pl.lon), y = p.y(pl.lat);
                if (x < -5 || y < -5 || x > width + 5 || y > height + 5) {
                    continue;
                }
                g.setColor(placeColor(pl.category, pl.open));
                g.fillRect(x - 3, y - 3, 7, 7);
                g.setColor(new Color(60, 60, 60));
                g.setStroke(new BasicStroke(1f));
                g.drawRect(x - 3, y - 3, 7, 7);
            }

            // scale bar: 500 m
            int bar = (int) Math.round(500.0 / METRES_PER_PIXEL);
            if (bar < width - 10) {
                g.setColor(Color.BLACK);
                g.setStroke(new BasicStroke(2f));
                int by = height - 8;
                g.drawLine(6, by, 6 + bar, by);
                g.drawLine(6, by - 4, 6, by);
                g.drawLine(6 + bar, by - 4, 6 + bar, by);
            }

            // marker: a pin whose point is the position
            int cx = width / 2, cy = height / 2;
            Polygon pin = new Polygon();
            pin.addPoint(cx, cy);
            pin.addPoint(cx - 6, cy - 12);
            pin.addPoint(cx + 6, cy - 12);
            g.setColor(new Color(200, 30, 30));
            g.fillPolygon(pin);
            g.fillOval(cx - 8, cy - 24, 16, 16);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            g.drawOval(cx - 8, cy - 24, 16, 16);
            g.setColor(Color.WHITE);
            g.fillOval(cx - 3, cy - 19, 6, 6);

            // frame
            g.setColor(new Color(90, 90, 90));
            g.drawRect(0, 0, width - 1, height - 1);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "png", out)) {
            throw new IOException("no PNG writer");
        }
        return out.toByteArray();
    }

    private static Color placeColor(int category, boolean open) {
        Color c;
        switch (category / 10) {
            case 10:
                c = new Color(230, 126, 34);   // food
                break;
            case 11:
                c = new Color(142, 68, 173);   // nightlife
                break;
            case 12:
                c = new Color(39, 174, 96);    // outdoors
                break;
            case 13:
                c = new Color(41, 128, 185);   // shopping
                break;
            default:
                c = new Color(127, 140, 141);  // services
                break;
        }
        return open ? c : c.darker().darker();
    }

    /** Equirectangular projection around the centre. */
    private static final class Projection {
        final double lat0, lon0, kx, ky;
        final int w, h;

        Projection(double lat0, double lon0, int w, int h) {
            this.lat0 = lat0;
            this.lon0 = lon0;
            this.w = w;
            this.h = h;
            this.kx = 111320.0 * Math.cos(Math.toRadians(lat0)) / METRES_PER_PIXEL;
            this.ky = 110574.0 / METRES_PER_PIXEL;
        }

        int x(double lon) {
            return (int) Math.round(w / 2.0 + (lon - lon0) * kx);
        }

        int y(double lat) {
            return (int) Math.round(h / 2.0 - (lat - lat0) * ky);
        }

        /** Whether a segment's bounding box touches the image. */
        boolean near(int x1, int y1, int x2, int y2) {
            return Math.max(x1, x2) >= -10 && Math.min(x1, x2) <= w + 10
                    && Math.max(y1, y2) >= -10 && Math.min(y1, y2) <= h + 10;
        }
    }
}
