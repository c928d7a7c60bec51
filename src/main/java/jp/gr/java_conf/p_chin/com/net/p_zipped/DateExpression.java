/*
 * Expands a date-range argument list into a sequence of formatted date literals. setParams takes a
 * format, a start, an optional end and an optional step. The start and end are either absolute
 * dates in the format or relative expressions such as mon+week(1) or month(1)-day(1). checkFormat
 * validates the format, reformat turns it into a SimpleDateFormat pattern, and cutQuote strips
 * quoted text to pick a default step. Dates from the start through the end inclusive are emitted,
 * and going past limitNumber_ raises LimitExceededException.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class DateExpression extends Expression{
  
  /**
   * Generated literals in order; literals() returns these, not the literal passed to the
   * constructor.
   */
  private ArrayList parameter_;
  
  /**
   * Supplies the messages for the exceptions this class throws.
   */
  protected static ResourceBundle bundle_;
  static {
    try{
      bundle_ = ResourceBundle.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
    } catch (MissingResourceException e) {
    }
  }  
  
  DateExpression(int limit) {
    super(null, limit);
    parameter_ = new ArrayList();
  }
  
  DateExpression(Literal literal, int limit) {
    super(literal, limit);
    parameter_ = new ArrayList();
  }
  
  Literal[] literals() {
    return (Literal[])parameter_.toArray(new Literal[0]);
  }
  
  void setParams(String[] arg) throws 
                  pZippedURLParseException,
                  LimitExceededException {
    parameter_.clear();
    String day = null;
    int argLength = arg.length;
    // The offset -1 marks a wrong argument count rather than one bad argument.
    if(argLength < 2 || argLength > 4) throw new pZippedURLParseException(
      bundle_.getString("p_zipped.invalid.param_num"), -1);
    checkFormat(arg[0]);
    String format = reformat(arg[0]);
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    Calendar startCal = Calendar.getInstance();
    // A start expression is today or a weekday, followed by any number of signed day, week, month
    // or year offsets, each count at least 1.
    String regexpDate = "(today|sun|mon|tue|wed|thu|fri|sat)" +
                        "((\\+|-)(day\\([1-9][0-9]*\\)|week\\([1-9][0-9]*\\)" +
                        "|month\\([1-9][0-9]*\\)|year\\([1-9][0-9]*\\)))*";
    
    if(arg[1].matches(regexpDate)) {
      // Prefixing each sign with a slash and splitting keeps the sign on its token; fri+day(2)
      // becomes fri and +day(2).
      String str  = arg[1].replaceAll("\\+", "/+");
      String strc = str.replaceAll("-", "/-");
      String[] param = strc.split("/");
      for(int i = 0; i < param.length; i++) {
        setStartDate(startCal, param[i]);
      }
    } else {
      try {
        startCal.setTime(sdf.parse(arg[1]));
      } catch(ParseException pe) {
        throw new pZippedURLParseException(
          bundle_.getString("p_zipped.invalid.param.date.start"), 2);
      }
    }
    
    // The first literal is the formatted start, so the sequence has at least one entry.
    parameter_.add(new Literal(sdf.format(startCal.getTime())));
    Calendar endCal;
    // The end defaults to the start, so with only two arguments the loop below adds nothing more.
    endCal = (Calendar)startCal.clone();
    
    // An end expression has no base and an unsigned first unit that adds to the start;
    // month(1)-day(1) means one month less a day after the start.
    regexpDate = "(day\\([1-9][0-9]*\\)|week\\([1-9][0-9]*\\)" +
                        "|month\\([1-9][0-9]*\\)|year\\([1-9][0-9]*\\))" +
                        "((\\+|-)(day\\([1-9][0-9]*\\)|week\\([1-9][0-9]*\\)" +
                        "|month\\([1-9][0-9]*\\)|year\\([1-9][0-9]*\\)))*";
    
    if(argLength >= 3) {
      if(arg[2].matches(regexpDate)) {
        String str  = arg[2].replaceAll("\\+", "/+");
        String strc = str.replaceAll("-", "/-");
        String[] param = strc.split("/");
        for(int i = 0; i < param.length; i++) {
          setEndDate(endCal, param[i]);
        }
      } else {
        try {
          endCal.setTime(sdf.parse(arg[2]));
        } catch(ParseException pe) {
          throw new pZippedURLParseException(
            bundle_.getString("p_zipped.invalid.param.date.end"), 3);
        }
      }
    }
    
    // The step is a single unsigned unit, so every step moves forward.
    regexpDate = "(day\\([1-9][0-9]*\\)|week\\([1-9][0-9]*\\)" +
                        "|month\\([1-9][0-9]*\\)|year\\([1-9][0-9]*\\))";
    
    String croppedFormat = cutQuote(format);
    if(argLength == 4) {
      if(arg[3].matches(regexpDate)) {
        day = arg[3];
      } else {
        throw new pZippedURLParseException(
          bundle_.getString("p_zipped.invalid.param.date.step"), 4);
      }
    } else {
      // Without a step, the default follows the finest unit outside quotes: d gives day(1), else M
      // gives month(1), else year(1); YYYYMM gives month(1).
      if(croppedFormat.indexOf("d") != -1) {
        day = "day(1)";
      } else if(croppedFormat.indexOf("M") != -1) {
        day = "month(1)";
      } else {
        day = "year(1)";
      }
    }
    
    // The step is applied before the test, so a date equal to the end is still added; the limit
    // check fires once parameter_ holds limitNumber_ + 1 literals.
    while(true) {
      dateCalculation(startCal, day);
      if(startCal.after(endCal)) break;
      parameter_.add(new Literal(sdf.format(startCal.getTime())));
      if(parameter_.size() > limitNumber_) throw new LimitExceededException (
        bundle_.getString("p_zipped.exceed.limit_num"));
    }
    
  }
  
  /**
   * today leaves the calendar as is, and a weekday moves it forward to that weekday's next
   * occurrence, zero days if already on it; from a Wednesday, mon gives 2 - 4 = -2, plus 7 is 5
   * days ahead. Signed tokens are applied as offsets.
   */
  private void setStartDate(Calendar cal, String start) {
    String regexpDate = "(sun|mon|tue|wed|thu|fri|sat)";
    if(start.equals("today")) {
      return;
    } else if(start.matches(regexpDate)) {
      int day = 0;
      if(start.equals("sun")) day = Calendar.SUNDAY;
      else if(start.equals("mon")) day = Calendar.MONDAY;
      else if(start.equals("tue")) day = Calendar.TUESDAY;
      else if(start.equals("wed")) day = Calendar.WEDNESDAY;
      else if(start.equals("thu")) day = Calendar.THURSDAY;
      else if(start.equals("fri")) day = Calendar.FRIDAY;
      else if(start.equals("sat")) day = Calendar.SATURDAY;
      int dc = day - cal.get(Calendar.DAY_OF_WEEK);
      if(dc < 0) dc += 7;
      cal.add(Calendar.DATE, dc);
    }
    if(start.startsWith("+") || start.startsWith("-")) {
      dateCalculation(cal, start);
    }
  }
  
  private void setEndDate(Calendar cal, String end) {
    dateCalculation(cal, end);
  }
  
  /**
   * The count is the text between the parentheses, negated when the token starts with '-';
   * -week(2) yields -2 and moves back 14 days. The unit is found by substring, tested as day,
   * week, month, then year.
   */
  private void dateCalculation(Calendar cal, String date) {
    
    String sign = date.startsWith("-") ? "-" : "";
    String num = date.split("(\\(|\\))")[1];
    int digit = Integer.parseInt(sign + num);
    if(date.indexOf("day") != -1) {
      cal.add(Calendar.DATE, digit);
    } else if(date.indexOf("week") != -1) {
      cal.add(Calendar.DATE, digit * 7);
    } else if(date.indexOf("month") != -1) {
      cal.add(Calendar.MONTH, digit);
    } else if(date.indexOf("year") != -1) {
      cal.add(Calendar.YEAR, digit);
    }
  }
  
  /**
   * Outside single quotes only Y, M and D may appear, at least one of them must, and the quotes
   * must be balanced; YYYY'/'MM passes, while YYYY/MM and 'abc' fail, each with offset 1.
   */
  private void checkFormat(String format) throws pZippedURLParseException {
   boolean isQuote = false;
   boolean isPattern = false;
   for(int i = 0, length = format.length(); i < length; i++) {
     char c = format.charAt(i);
     if(c == '\'') {
       // A doubled quote toggles twice and so leaves the state as it was.
       isQuote = isQuote == true ? false : true;
     } else {
       if(isQuote == false && String.valueOf(c).matches("[^YMD]")) {
         throw new pZippedURLParseException(bundle_.getString(
           "p_zipped.invalid.param.date.format"), 1);
       }
       if(isQuote == false && isPattern == false && 
          String.valueOf(c).matches("[YMD]")) {
         isPattern = true;
       }
     }
   }
   if(isQuote || isPattern == false) {
     throw new pZippedURLParseException(bundle_.getString(
         "p_zipped.invalid.param.date.format"), 1);
   }
  }
  
  /**
   * Turns unquoted Y and D into SimpleDateFormat's y and d and keeps M and the quotes;
   * YYYY'-'MM'-'DD becomes yyyy'-'MM'-'dd, and SimpleDateFormat still reads the quoted text as
   * literal.
   */
  private String reformat(String format) {
   boolean isQuote = false;
   StringBuffer sb = new StringBuffer(format.length());
   for(int i = 0, length = format.length(); i < length; i++) {
     char c = format.charAt(i);
     if(c == '\'') {
       // A doubled quote toggles twice and so leaves the state as it was, as in checkFormat.
       isQuote = isQuote == true ? false : true;
     } else {
       if(isQuote == false && c == 'Y') c = 'y';
       else if(isQuote == false && c == 'D') c = 'd';
     }
     sb.append(c);
   }
   return sb.toString();
  }
  
  /**
   * Drops the quotes and everything between them, so yyyy'd'MM yields yyyyMM, and a quoted d does
   * not set the default step.
   */
  private String cutQuote(String format) {
    boolean isQuote = false;
    StringBuffer sb = new StringBuffer(format.length());
    for(int i = 0, length = format.length(); i < length; i++) {
      char c = format.charAt(i);
      if(c == '\'') {
        // A doubled quote toggles twice and so leaves the state as it was, as in checkFormat.
        isQuote = isQuote == true ? false : true;
      } else {
        if(isQuote == false) sb.append(c);
      }
     }
   return sb.toString();
  }
  
}
