/*
 * Builds the HTML pages and PNG pictures the server answers with, reading shop, page and store
 * data from the server's catalogue and account data from its accounts object. Every page goes
 * through the private page helper, which wraps the title and body in one layout that names the
 * shop, and text taken from data goes through escape. Checkout reads its fields from the form on a
 * POST and from the query otherwise. A POST with the right password, a non-empty buy cart and a
 * default address places the order and redirects to the order page. Otherwise the cart is shown
 * again with the problem, or a sign-in message appears when the email is not registered. Each
 * picture is drawn once per name with Java2D in headless mode and kept as PNG bytes in a map held
 * for the object's lifetime; names containing "tryon" get a transparent picture whose ring has a
 * hole cut out of it.
 */
package com.calravik.jewelfie.stubserver;

import static com.calravik.jewelfie.stubserver.StubApiServer.notFound;
import static com.calravik.jewelfie.stubserver.StubApiServer.num;
import static com.calravik.jewelfie.stubserver.StubApiServer.objects;
import static com.calravik.jewelfie.stubserver.StubApiServer.parseForm;
import static com.calravik.jewelfie.stubserver.StubApiServer.str;

import com.calravik.jewelfie.stubserver.StubApiServer.Call;
import com.calravik.jewelfie.stubserver.StubApiServer.Reply;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in API server: the web pages the app opens (forgot password, contact us, the
 * custom category pages, the checkout that turns the buy cart into an order, product pages of
 * shared links) and the pictures the data names, drawn here as small images.
 */
class StubPages {

    private final StubApiServer mServer;
    private final Map<String, byte[]> mImages = new HashMap<>();

    StubPages(StubApiServer server) {
        mServer = server;
        System.setProperty("java.awt.headless", "true");
    }

    private String page(String title, String body) {
        String shop = str(mServer.mCatalogue.tenant(), "name");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + " - " + escape(shop)
                + "</title></head><body><nav class=\"navbar\"><a href=\"" + mServer.getHttpsUrl() + "\">" + escape(shop)
                + "</a></nav><main><h1>" + escape(title) + "</h1>" + body + "</main><footer class=\"footer\">&copy; "
                + escape(shop) + "</footer></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Asks for the account's email; answers whether a reset link went out.
     */
    Reply forgotPassword(Call call) {
        String form = "<form method=\"post\"><label>Email <input type=\"email\" name=\"email\"></label>"
                + "<button type=\"submit\">Send reset link</button></form>";
        if (call.mMethod.equals("GET")) {
            return Reply.html(page("Forgot password", "<p>Enter the email you registered with.</p>" + form));
        }
        String email = parseForm(call.text()).get("email");
        boolean known = email != null && mServer.mAccounts.isRegistered(email);
        return Reply.html(page("Forgot password", known
                ? "<p>A link to reset your password was sent to " + escape(email) + ".</p>"
                : "<p>No account uses " + escape(email) + ".</p>" + form));
    }

    Reply contactUs(Call call) {
        StringBuilder body = new StringBuilder("<p>Visit us or call us at any of our stores.</p><ul>");
        for (JsonObject store : objects(mServer.mCatalogue.tenant().get("stores"))) {
            body.append("<li><b>").append(escape(str(store, "Name"))).append("</b><br>")
                    .append(escape(str(store, "Address"))).append(", ").append(escape(str(store, "City")))
                    .append("<br>Phone +").append(escape(str(store, "Phone"))).append("</li>");
        }
        return Reply.html(page("Contact us", body.append("</ul>").toString()));
    }

    Reply page(Call call) {
        JsonObject page = mServer.mCatalogue.pages().getAsJsonObject(call.param(0));
        if (page == null) {
            throw notFound("Page " + call.param(0));
        }
        return Reply.html(page(str(page, "Title"), "<p>" + escape(str(page, "Body")) + "</p>"));
    }

    /**
     * The checkout: shows the buy cart of the user with the email and asks for the password; the
     * right password places the order and leads to the order page.
     */
    Reply checkout(Call call) {
        Map<String, String> form = call.mMethod.equals("POST") ? parseForm(call.text()) : call.mQuery;
        String email = form.get("email");
        String problem = null;
        if (call.mMethod.equals("POST")) {
            StubAccounts.Account account = mServer.mAccounts.checkoutUser(email, form.get("password"));
            if (account == null) {
                problem = "The password is wrong.";
            } else if (account.mBuyCart.isEmpty()) {
                problem = "Your buy cart is empty.";
            } else if (mServer.mAccounts.defaultAddress(account) == null) {
                problem = "Add a delivery address in the app first.";
            } else {
                JsonObject order = mServer.mAccounts.placeOrder(account);
                return Reply.redirect(mServer.getHttpsUrl() + "Chromeless/Payment/newResponse?orderId="
                        + URLEncoder.encode(str(order, "OrderId"), StandardCharsets.UTF_8)
                        + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
            }
        }
        if (email == null || !mServer.mAccounts.isRegistered(email)) {
            return Reply.html(page("Checkout", "<p>Sign in to the app with a registered account to check out.</p>"
                    + cancelLink()));
        }
        StringBuilder body = new StringBuilder();
        if (problem != null) {
            body.append("<p class=\"error\">").append(escape(problem)).append("</p>");
        }
        body.append("<table>");
        double total = 0;
        for (Map.Entry<String, Integer> line : mServer.mAccounts.buyCartOf(email).entrySet()) {
            JsonObject item = mServer.mCatalogue.view(line.getKey());
            if (item != null) {
                double amount = num(item, "Price", 0) * line.getValue();
                total += amount;
                body.append("<tr><td>").append(escape(str(item, "Name"))).append("</td><td>").append(line.getValue())
                        .append("</td><td>").append(Math.round(amount)).append("</td></tr>");
            }
        }
        body.append("<tr><td><b>Total</b></td><td></td><td><b>").append(Math.round(total)).append(' ')
                .append(escape(str(mServer.mCatalogue.tenant(), "Currency"))).append("</b></td></tr></table>")
                .append("<p>Paid on delivery.</p><form method=\"post\"><input type=\"hidden\" name=\"email\" value=\"")
                .append(escape(email)).append("\"><label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Place order</button></form>").append(cancelLink());
        return Reply.html(page("Confirm your order", body.toString()));
    }

    private String cancelLink() {
        return "<p><a href=\"" + mServer.getHttpsUrl() + "Chromeless/Payment/cancel\">Cancel</a></p>";
    }

    Reply orderPlaced(Call call) {
        JsonObject order = mServer.mAccounts.order(call.query("email"), call.query("orderId"));
        if (order == null) {
            throw notFound("Order " + call.query("orderId"));
        }
        return Reply.html(page("Thank you", "<p>Your order " + escape(str(order, "OrderId")) + " of "
                + Math.round(num(order, "Amount", 0)) + " " + escape(str(mServer.mCatalogue.tenant(), "Currency"))
                + " is placed.</p><p><a href=\"" + mServer.getHttpsUrl() + "Chromeless/\">Continue shopping</a></p>"));
    }

    Reply checkoutCancelled(Call call) {
        return Reply.html(page("Checkout cancelled", "<p>Nothing was ordered.</p>"));
    }

    Reply continueShopping(Call call) {
        return Reply.html(page("Continue shopping", "<p>Go back to the app to keep shopping.</p>"));
    }

    /**
     * The page a shared product link opens.
     */
    Reply product(Call call) {
        JsonObject master = mServer.mCatalogue.byUrl(call.param(0) + "/" + call.param(1));
        if (master == null) {
            throw notFound("Page " + call.param(0) + "/" + call.param(1));
        }
        JsonObject item = mServer.mCatalogue.view(str(master, "Id"));
        return Reply.html(page(str(item, "Name"), "<img src=\"" + str(item.getAsJsonObject("Thumbnail"), "Medium")
                + "\"><p>" + escape(str(item, "Description")) + "</p><p>" + Math.round(num(item, "Price", 0)) + " "
                + escape(str(mServer.mCatalogue.tenant(), "Currency")) + "</p>"));
    }

    /**
     * A small picture drawn from its name: a jewel-like ring on a soft background whose colours
     * come from the name, so each picture differs.
     */
    Reply image(Call call) throws Exception {
        String name = call.param(0);
        byte[] png = mImages.get(name);
        if (png == null) {
            int hash = name.hashCode();
            boolean square = name.contains("tryon");
            // a model look's picture has the size its data states, which its feature points fit
            int[] stated = mServer.mAccounts.modelPictureSize(name);
            int width = stated != null ? stated[0] : square ? 400 : 480;
            int height = stated != null ? stated[1] : square ? 400 : 360;
            BufferedImage image = new BufferedImage(width, height, square ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (!square) {
                g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.15f, 0.97f));
                g.fillRect(0, 0, width, height);
            }
            g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.55f, 0.85f));
            int size = Math.min(width, height) / 2;
            g.fillOval((width - size) / 2, (height - size) / 2, size, size);
            g.setColor(square ? new Color(0, 0, 0, 0) : Color.getHSBColor((hash & 0xff) / 255f, 0.15f, 0.97f));
            if (square) {
                g.setComposite(java.awt.AlphaComposite.Clear);
            }
            g.fillOval((width - size / 2) / 2, (height - size / 2) / 2, size / 2, size / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            mImages.put(name, png);
        }
        return Reply.bytes(png, "image/png");
    }

    Reply upload(Call call) {
        byte[] bytes = mServer.mAccounts.upload(call.param(0));
        if (bytes == null) {
            throw notFound("Picture " + call.param(0));
        }
        return Reply.bytes(bytes, "image/jpeg");
    }
}
