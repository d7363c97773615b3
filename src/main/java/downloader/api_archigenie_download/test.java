/*
 * Runs getPartnerIdFromUrl over a fixed array of message URLs and prints each result, then prints
 * a JavaScript snippet as text. The method pulls a numeric id out of three URL forms: a read URL
 * carrying a tid query value, a thread URL with the id in its path, and an m.me link with the id
 * after the host. Any other input, and any parse failure, gives 0.
 */
package downloader.api_archigenie_download;

public class test {
    public static void main(String[] args) {

        final String urls[] = new String[] {"https://m.facebook.com/messages/read/?tid=cid.c.100000000000001%3A100000000000002&entrypoint=web%3Atrigger%3Ajewel_see_all_messages", "https://m.facebook.com/messages/read/?tid=cid.g.1000000000000003&entrypoint=web%3Atrigger%3Ajewel_see_all_messages", "https://m.facebook.com/messages/read/?tid=cid.c.100000000000004%3A100000000000002", "https://m.facebook.com/messages/thread/100000000000001/?click_type=buddylist", "http://m.me/100000000000005"};

        for (int i=0; i < urls.length; i++)
        {
            System.out.println(getPartnerIdFromUrl(urls[i]));
        }

        // This only prints the script and does not run it. The script reads a data-store attribute
        // as JSON and passes its userid to adv.setPartnerId.
        System.out.println("javascript:(function() {\n" +
                "\tvar idiv = document.querySelector('#root i.presence_icon[data-store]');\n" +
                "\tvar user = JSON.parse(idiv.getAttribute('data-store'));\n" +
                "\tadv.setPartnerId(user.userid.toString());\n" +
                "})();");
    }



    private static long getPartnerIdFromUrl(String url) {
        if (url == null) {
            return 0;
        }
        try {
            if (url.contains("m.facebook.com/messages/read/")) {
                String tid = Utils.getQueryParams(url).get("tid");
                if (tid == null) {
                    return 0;
                }
                if (tid.startsWith("cid.c.")) {
                    // Takes the digits between cid.c. and the first separator, which may be a raw
                    // colon or still encoded as %3A; for tid cid.c.12%3A34 the result is 12. If
                    // neither separator is present, indexOf returns -1, substring throws, and the
                    // catch returns 0.
                    return Long.parseLong(tid.substring("cid.c.".length(), tid.indexOf(!tid.contains(":") ? "%3A" : ":")));
                }
                System.out.println(tid);
                // Any other tid loses its first six characters, the length of cid.g., and the rest
                // must parse as a long; cid.g.55 gives 55.
                return Long.parseLong(tid.substring(6));
            } else if (url.contains("m.facebook.com/messages/thread/")) {
                url = url.split("\\?")[0];
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                // The query and one trailing slash are removed first, so the text after
                // messages/thread/ (16 characters) is just the id; .../messages/thread/77/?x=1
                // gives 77.
                return Long.parseLong(url.substring(url.indexOf("messages/thread/") + 16));
            } else if (!url.contains("//m.me/")) {
                return 0;
            } else {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                // After the same trailing-slash trim, everything after m.me/ must parse as a long.
                return Long.parseLong(url.substring(url.indexOf("m.me/") + "m.me/".length()));
            }
        } catch (Exception ex) {
            // Parse and substring failures land here and return 0, the same value as an unknown
            // URL form, so a caller cannot tell the two apart.
            ex.printStackTrace();
            return 0;
        }
    }

}
