/*
 * Serves a single HTTP request on port 8088 and answers with an HTML page that lists the form
 * fields the request carried. listen reads the header lines into an array. For POST it pulls the
 * body through readPost, which gets its size from getContentLength and getLength. The page is then
 * written in a fixed order: printHeader opens the response and an outer table, formQuery adds the
 * method and a field table, printTailer closes the document, and the raw request lines follow
 * inside an HTML comment. listener_ is shared with close, which releases the port.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

class FormValueServer
{
   /**
    * Bound anew by each listen call and left open there; only close releases it.
    */
   private ServerSocket listener_;

   /**
    * Blocks until one client connects, answers only that connection, then closes its streams while
    * the listener stays open. At most 50 request lines are read, even if no blank line arrives.
    */
   void listen() throws IOException
   {
      BufferedReader reader = null;
      PrintWriter writer = null;
      String[] line = null;
      // Parameter Type of Requested Form
      boolean isGETType = false;

      try
      {
         // Binding fails with an IOException while any socket holds port 8088, including one left
         // in listener_ by an earlier call.
         listener_ = new ServerSocket(8088);
         Socket socket = listener_.accept();
         reader = new BufferedReader(
            new InputStreamReader(socket.getInputStream()));
         writer = new PrintWriter(socket.getOutputStream(), true);

         int lineNum = 0;
         int maxNum = 50;
         line = new String[maxNum];
         while (lineNum < maxNum)
         {
            // Each non-empty line advances lineNum; the first empty line ends the header and stays
            // at index lineNum.
            line[lineNum] = reader.readLine();   // read http request.

            if (line[lineNum] == null)
               break;                            // end of stream

            if (line[lineNum].length() != 0)
            {
               lineNum++;
               continue;
            }
            // else (end of request header)
            if (line[0].toUpperCase().startsWith("POST"))
            {
               // read post parameter
               readPost(line, lineNum++, reader);
               // readPost got the blank line's index and stored the body one slot after it, so
               // this step leaves line[lineNum - 1] as the body. Example: with 5 header lines the
               // blank line is line[5], the body is line[6], and lineNum ends at 7.
               ++lineNum;
            }
            else if (line[0].toUpperCase().startsWith("GET"))
            {
               // For GET, lineNum stays at the blank line's index, so the echoed comment below
               // holds only the header lines.
               isGETType = true;
            }
            break;
         }
         printHeader(writer);              // HTTP Response

         if (isGETType)
         {
            if (lineNum >= 0)
            {
               // delete "GET /?"
               String request = line[0].substring(6, line[0].length()).split(" ")[0];
               // Example: 'GET /?a=1&b=2 HTTP/1.0' loses its first six characters and everything
               // from the next space, leaving 'a=1&b=2'.
               writer.println(formQuery(request, isGETType));
            }
         }
         else
         {
            if (lineNum > 0)
            {
               writer.println(formQuery(line[lineNum - 1], isGETType));
            }
         }
         printTailer(writer);
         writer.println("<!--");
         // The echo comes after the closing HTML tag, and each line is escaped so it cannot end
         // the comment early.
         for (int i = 0; i < lineNum; i++)
            writer.println(escape(line[i]));
         writer.println("-->");
      }
      finally
      {
         try
         {
            if (reader != null)
               reader.close();
         }
         catch (IOException e)
         {
         }
         if (writer != null)
            writer.close();
      }
   }

   /**
    * Calling this while listen is blocked in accept makes that accept throw a SocketException.
    * Errors on closing are ignored, and a second call does nothing.
    */
   void close()
   {
      try
      {
         if (listener_ != null && !listener_.isClosed())
            listener_.close();
      }
      catch (IOException e)
      {
      }
   }

   /**
    * request is split on '&' and each piece on '='. The name is only HTML-escaped, while the value
    * is URL-decoded with the file.encoding system property and then escaped. Example: 'q=a%3Cb&x'
    * gives the rows q / a&lt;b and x / &nbsp;. An empty request still yields one row with a blank
    * name.
    */
   private String formQuery(String request, boolean isGETType)
   {
      String fileEncoding = System.getProperty("file.encoding");
      String titleSelectForm = ResourceSupplier.get("title.border.select_form");
      String itemMethod = ResourceSupplier.get("item.method");
      String titleFormField = ResourceSupplier.get("title.border.form_field");
      String itemFieldName = ResourceSupplier.get("item.field_name");
      String itemValue = ResourceSupplier.get("item.value");

      StringBuffer html = new StringBuffer(100);

      html.append("  <FIELDSET>\n");
      html.append("  <LEGEND><B>").append(titleSelectForm).append("</B></LEGEND>\n");
      html.append("    <TABLE WIDTH=\"100%\" BORDER=0 CELLPADDING=4>\n");
      html.append("    <TR><TD>\n");
      html.append("      <TABLE BORDER=1 CELLPADDING=6 CELLSPACING=0>\n");
      html.append("      <TR>\n");
      html.append("        <TD BGCOLOR=\"#CCCCCC\">\n");
      html.append("          &nbsp;&nbsp;").append(itemMethod).append("&nbsp;&nbsp;\n");
      html.append("        </TD>\n");
      html.append("        <TD BGCOLOR=\"#FFFFFF\">\n");
      html.append("          &nbsp;&nbsp;&nbsp;&nbsp;");
      if (isGETType)
         html.append("GET");
      else
         html.append("POST");
      html.append("          &nbsp;&nbsp;&nbsp;&nbsp;\n");
      html.append("        </TD>\n");
      html.append("      </TR>\n");
      html.append("      </TABLE>\n");
      html.append("    </TD></TR>\n");
      html.append("    </TABLE>\n");
      html.append("  </FIELDSET>\n");
      html.append("  <P>\n");
      html.append("  <FIELDSET>\n");
      html.append("  <LEGEND><B>").append(titleFormField).append("</B></LEGEND>\n");
      html.append("    <TABLE WIDTH=\"100%\" BORDER=0 CELLPADDING=4>\n");
      html.append("    <TR><TD>\n");
      html.append("      <TABLE WIDTH=\"100%\" BORDER=1");
      html.append("       CELLPADDING=2 CELLSPACING=0>\n");
      html.append("      <TR ALIGN=\"center\" BGCOLOR=\"#CCCCCC\">\n");
      html.append("        <TD WIDTH=\"40%\">").append(itemFieldName).append("</TD>\n");
      html.append("        <TD WIDTH=\"*%\">").append(itemValue).append("</TD>\n");
      html.append("      </TR>\n");
      String[] params = request.split("&");
      for (int i = 0; i < params.length; i++)
      {
         String[] nameVal = params[i].split("=");
         html.append("      <TR BGCOLOR=\"#FFFFFF\">\n");
         html.append("        <TD>");
         html.append(escape(nameVal[0]));
         html.append("        </TD>\n");
         html.append("        <TD>");
         // A piece with no '=' or nothing after it, such as 'x' or 'x=', gets a non-breaking space
         // as its value.
         if (nameVal.length < 2)
            html.append("&nbsp;");
         else
         {
            try
            {
               html.append(escape(
                  URLDecoder.decode(nameVal[1], fileEncoding)));
            }
            catch (UnsupportedEncodingException e)
            {
               // unexpected error
               html.append(escape(nameVal[1]));
            }
         }
         html.append("        </TD>\n");
         html.append("      </TR>\n");
      }
      html.append("      </TABLE>");
      html.append("    </TD></TR>\n");
      html.append("    </TABLE>\n");
      html.append("  </FIELDSET>\n");

      return html.toString();
   }

   // Escapes HTML special characters of request text
   private String escape(String text)
   {
      if (text == null)
         return null;

      // Only <, > and & and the double quote are replaced; the single quote and every other
      // character pass through unchanged.
      StringBuffer escaped = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         if (c == '<')
            escaped.append("&lt;");
         else if (c == '>')
            escaped.append("&gt;");
         else if (c == '&')
            escaped.append("&amp;");
         else if (c == '"')
            escaped.append("&quot;");
         else
            escaped.append(c);
      }
      return escaped.toString();
   }

   /**
    * The status line and headers end with CRLF and must come first. The HTML stops inside an open
    * table cell that formQuery fills and printTailer closes.
    */
   private void printHeader(PrintWriter writer)
   {
      StringBuffer html = new StringBuffer(100);

      html.append("HTTP/1.0 200 OK\r\n");
      html.append("Server: Page Scanner Server\r\n");
      html.append("Content-Type: text/html\r\n");
      html.append("\r\n");
      html.append("<!DOCTYPE HTML PUBLIC ");
      html.append("\"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
      html.append("<HTML>\n");
      html.append("<HEAD><TITLE>Form Value</TITLE></HEAD>\n");
      html.append("<STYLE TYPE=\"text/css\">");
      html.append("<!-- TH, TD { font-size: 10pt; } -->\n");
      html.append("</STYLE>\n");
      html.append("<BODY>\n");
      html.append("<BR><BR>\n");
      html.append("<TABLE BORDER=0 BGCOLOR=\"#AAAAAA\"");
      html.append(" CELLSPACING=20 WIDTH=\"80%\" ALIGN=\"center\">\n");
      html.append("<TR><TD>");
      html.append("  <SPAN STYLE=\"font-size: 15pt;\">\n");
      html.append("  <FONT COLOR=\"#AA0000\" FACE=\"Courier New\">");
      html.append("    <U><B>Requested Form Value</B></U>\n");
      html.append("  </FONT>\n");
      html.append("  </SPAN>\n");
      html.append("  <BR><BR><BR>\n");

      writer.println(html.toString());
   }

   private void printTailer(PrintWriter writer)
   {
      String btnClose = ResourceSupplier.get("btn.close");

      StringBuffer html = new StringBuffer(100);

      html.append("  <P>\n");
      html.append("  <DIV ALIGN=\"center\">\n");
      html.append("    <INPUT TYPE=\"button\"");
      html.append("     VALUE=\"").append(btnClose).append(" \"");
      html.append("     onClick=\"window.close()\">\n");
      html.append("  </DIV>\n");
      html.append("  <DIV ALIGN=\"right\">\n");
      html.append("    <I>Powered by Page Scanner</I>\n");
      html.append("  </DIV>\n");
      html.append("  </TD>\n");
      html.append("</TR>\n");
      html.append("</TABLE>\n");
      html.append("<BR><BR>\n");
      html.append("</BODY>\n");
      html.append("</HTML>\n");

      writer.println(html.toString());
   }

   /**
    * lineNum is the blank line's index, and the body goes in the slot after it. Content-Length is
    * counted in characters the reader has already decoded. The loop repeats because read may
    * return fewer characters than asked, and it keeps what arrived if the stream ends early.
    */
   private void readPost(String[] line, int lineNum, BufferedReader reader)
      throws IOException
   {
      int contentLength = Math.max(getContentLength(line), 0);

      StringBuffer body = new StringBuffer();
      char[] buffer = new char[1024];
      int remaining = contentLength;
      while (remaining > 0)
      {
         int count = reader.read(buffer, 0, Math.min(buffer.length, remaining));
         if (count < 0)
            break;                               // end of stream
         body.append(buffer, 0, count);
         remaining -= count;
      }

      line[++lineNum] = body.toString();
   }

   private int getContentLength(String[] line)
   {
      int lineNum = 0;

      while (lineNum < line.length)
      {
         if (line[lineNum].length() == 0)
            break;

         String requestLine = line[lineNum++].toUpperCase();
         if (requestLine.startsWith("CONTENT-LENGTH"))
            return getLength(requestLine);
      }

      return 0;
   }

   /**
    * Takes the second whitespace-separated token as the number: 'CONTENT-LENGTH: 27' yields
    * 'CONTENT-LENGTH:' and then 27. Without a space after the colon there is no second token, and
    * NoSuchElementException is thrown.
    */
   private int getLength(String request)
   {
      StringTokenizer tokens = new StringTokenizer(request);

      tokens.nextToken();
      return Integer.parseInt(tokens.nextToken());
   }
}
