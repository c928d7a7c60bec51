/*
 * Expands a URL template holding brace commands into the concrete URLs it stands for. The
 * constructor checks that the whole string parses as a java.net.URL. parse then checks brace
 * placement, splits the template into alternating fixed text and commands, and turns each piece
 * into an Expression. It chains each expression to the next and walks that chain depth first to
 * build the URL strings. iterator yields the gathered strings, so it is only useful after parse.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class pZippedURLParser {

    private String pZippedURL_;
    /**
     * Greatest number of URLs that may be produced; the constructor always replaces this default.
     */
    private int limitNumber_ = 50;
    /**
     * Built URL strings in generation order; assembler fills it and nothing clears it, so each
     * parse call adds to it.
     */
    private List urlList_;

    /**
     * Message source for the exception texts, loaded once when the class is initialised; it stays
     * null if the bundle cannot be found.
     */
    protected static ResourceBundle bundle_;
    static {
        try {
            bundle_ = ResourceBundle.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
        } catch (MissingResourceException mre) {
            // properties not found
        }
    }

    public pZippedURLParser(String pZippedURL, int limitNumber) throws pZippedURLParseException {
        pZippedURL_ = pZippedURL;
        limitNumber_ = limitNumber;
        urlList_ = new ArrayList();

        // URLのformatをチェック
        try {
            // The result is discarded; the call only serves to turn a malformed string into a
            // parse exception, whose position is given as -1.
            new URL(pZippedURL_);
        } catch (MalformedURLException e) {
            throw new pZippedURLParseException(
                    bundle_.getString("p_zipped.invalid.url"),
                    -1);
        }
    }

    public void parse() throws pZippedURLParseException, LimitExceededException {
        // Brace errors are raised here before any splitting, so the even/odd rule below can rely
        // on braces being balanced and unnested.
        checkFormat();

        {
            ArrayList exprList = new ArrayList();
            // 同じ{command}がいくつもある場合に対応してないが。。。まぁいいか
            // "abc{xxx}{xxx}"みたいな
            // -> 処理はできるけど重複するよね。。。
            String[] splitedToken = pZippedURL_.split("[{}]");
            for (int i = 0; i < splitedToken.length; i++) {
                // 空白文字を削除
                splitedToken[i] = splitedToken[i].replaceAll("\\s", "");
                Expression expr;
                // Fixed text and commands alternate, so the even pieces are fixed text even when
                // they begin with "str", "num" or "date".
                if (i % 2 == 0) {
                    expr = normalHandling(splitedToken[i]);
                } else if (splitedToken[i].startsWith("str")) {
                    // Only the part after the first colon is passed on, so "str:a|b" becomes
                    // "a|b".
                    expr = stringHandling(splitedToken[i].substring(splitedToken[i].indexOf(":")+1));
                } else if (splitedToken[i].startsWith("num")) {
                    expr = numberHandling(splitedToken[i].substring(splitedToken[i].indexOf(":")+1));
                } else if (splitedToken[i].startsWith("date")) {
                    expr = dateHandling(splitedToken[i].substring(splitedToken[i].indexOf(":")+1));
                } else {
                    expr = normalHandling(splitedToken[i]);
                }
                exprList.add(expr);
                // A command that gives no values, such as a number range from 3 to 1, gives no URL.
                if (expr.literals().length == 0) {
                    return;
                }
            }

            // 親->子とexpressionを関連づける
            for (int i = 0; i < exprList.size() - 1; i++) {
                ((Expression) exprList.get(i)).add((Expression) exprList.get(i + 1));
            }
            // Generation starts from the first piece's literals with an empty prefix.
            assembler(((Expression) exprList.get(0)).literals(), "");
        }
    }

    public Iterator iterator() {
        return urlList_.iterator();
    }

    public static boolean is_pZippedURL(String url) {
        // A single brace on either side is enough; balance is not checked here.
        if ((url.indexOf("{") != -1) || (url.indexOf("}") != -1)) return true;
        return false;
    }

    // urlに{ではじまり}で終わるコマンドが含まれていたらtrueを返す

    private void checkFormat() throws pZippedURLParseException {
        // check
        //   openBrace, closeBraceの数が等しいか
        //   { commnad }の順番になっているか
        //   str, num, dateで始まっていなかったらエラーにする

        boolean isOpened = false;

        // isOpened records whether a '{' is waiting for its '}', so a second '{' before a '}'
        // (nesting) or a '}' with none open is rejected.
        for (int i = 0; i < pZippedURL_.length(); i++) {
            char buf = pZippedURL_.charAt(i);
            if (buf == '{') {
                if (isOpened !=  false) {
                    throw new pZippedURLParseException(
                            bundle_.getString("p_zipped.invalid.location.brace"),
                            -1);
                }
                isOpened = true;
                String subString = pZippedURL_.substring(i + 1);
                // The command name must follow the brace directly, colon included, so "{ num:1,3}"
                // or "{num 1,3}" is rejected even though parse later strips whitespace.
                if ((subString.startsWith("str:") == false)
                        && (subString.startsWith("num:") == false)
                        && (subString.startsWith("date:") == false)) {
                    throw new pZippedURLParseException(
                            bundle_.getString("p_zipped.invalid.command"),
                            -1);
                }
            } else if (buf == '}') {
                if (isOpened != true) {
                    throw new pZippedURLParseException(
                            bundle_.getString("p_zipped.invalid.location.brace"),
                            -1);
                }
                isOpened = false;
            }
        }
        // A '{' still open at the end of the string is also an error.
        if (isOpened != false) {
            throw new pZippedURLParseException(
                    bundle_.getString("p_zipped.invalid.location.brace"),
                    -1);
        }
    }

    private Expression normalHandling(String str) {
        return new Expression(new Literal(str), limitNumber_);
    }

    private Expression stringHandling(String str) throws LimitExceededException {
        StringExpression sE = new StringExpression(limitNumber_);
        // Each '|'-separated option becomes one literal, so "a|b|c" gives three; split drops
        // trailing empty options.
        String[] literal = str.split("\\|");
        for (int i = 0; i < literal.length; i++) {
            sE.addLiteral(new Literal(literal[i].trim()));
        }
        return sE;
    }
    private Expression numberHandling(String str) throws pZippedURLParseException, LimitExceededException {
        NumberExpression nE = new NumberExpression(limitNumber_);
        // The comma-separated parts go unchanged to the NumberExpression, which decides their
        // meaning and may reject them.
        nE.setParams(str.split(","));
        return nE;
    }
    private Expression dateHandling(String str) throws pZippedURLParseException, LimitExceededException {
        // 単純に","でsplitすると書式中の","まで分割されてしまうので、
        // ",,"を特別扱いして処理する
        int strLen = str.length();

        ArrayList tempList = new ArrayList();

        StringBuffer tempBuf = new StringBuffer();
        // Example: "yyyy,,MM,1,2" gives the parameters "yyyy,MM", "1" and "2".
        for (int i = 0; i < strLen; i++) {
            char tempChar = str.charAt(i);
            if (tempChar == ',') {
                // A comma at the very end also falls to the else branch and is kept as text.
                if (i != strLen - 1 && str.charAt(i + 1) != ',') {
                    tempList.add(tempBuf.toString());
                    tempBuf.delete(0, tempBuf.length());
                } else {
                    // ",," このストリームだったら単に","にする
                    tempBuf.append(tempChar);
                    i++;
                }
            } else {
                tempBuf.append(tempChar);
            }
        }
        // The text after the last separator is always added, so the result has at least one
        // element.
        tempList.add(tempBuf.toString());

        DateExpression dE = new DateExpression(limitNumber_);
        dE.setParams((String[]) tempList.toArray(new String[0]));
        return dE;
    }


    /**
     * Depth-first expansion: each literal's text is appended to the prefix and the walk continues
     * into that literal's children(). A call with no literals records the prefix as one finished
     * URL. For "a/", then "1" or "2", then ".html", this yields "a/1.html" and "a/2.html".
     */
    private void assembler(Literal[] literals, String str) throws LimitExceededException {
        if (literals.length == 0) {
            urlList_.add(str);
            // The check follows the add, so exactly limitNumber_ URLs are allowed; the next one
            // throws and is left in the list.
            if (urlList_.size() > limitNumber_) {
                throw new LimitExceededException(
                        bundle_.getString("p_zipped.exceed.limit_num"));
            }
        }

        String nextWhereURLString = "";
        for (int i = 0; i < literals.length; i++) {
            nextWhereURLString = str + literals[i].toString();
            assembler(literals[i].children(), nextWhereURLString);
        }
    }
}
