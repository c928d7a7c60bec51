/*
 * Expands a numeric range into zero-padded decimal literals. setParams checks two to four
 * non-negative integer arguments: begin, end, width and step. It then emits each value from begin
 * through end and throws LimitExceededException once the count passes limitNumber_.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class NumberExpression extends Expression{
  
  private ArrayList parameter_;
  
  protected static ResourceBundle bundle_;
  static {
    try{
      bundle_ = ResourceBundle.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
    } catch (MissingResourceException e) {
    }
  }  
  
  NumberExpression(int limit) {
    super(null, limit);
    parameter_ = new ArrayList();
  }
  
  NumberExpression(Literal literal, int limit) {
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
    int argLength = arg.length;
    
    if(argLength < 2 || argLength > 4) throw new pZippedURLParseException(
      bundle_.getString("p_zipped.invalid.param_num"), -1);
    
    // Every argument is checked before any literal is made; offsets are 1-based argument
    // positions, and either a negative value or a non-integer fails.
    for(int i = 0; i < argLength; i++) {
      try{
        int res = Integer.parseInt(arg[i]);
        if(res < 0) throw new pZippedURLParseException(
          bundle_.getString("p_zipped.invalid.param.num.zero"), i + 1);
      } catch (NumberFormatException nfe){
        throw new pZippedURLParseException(
          bundle_.getString("p_zipped.invalid.param.num.int"), i + 1);
      }
    }  
    
    int begin = Integer.parseInt(arg[0]);
    int end = Integer.parseInt(arg[1]);
    int digit = 1;
    int incremental = 1;
    
    if(argLength >= 3) {
      digit = Integer.parseInt(arg[2]);
      // Width is capped at 10; a width of 0, or one no greater than the number's length, adds no
      // padding, and longer numbers are never cut.
      if(digit > 10) throw new pZippedURLParseException(
        bundle_.getString("p_zipped.invalid.param.num.digit"), 3);
    }
    
    if(argLength == 4) {
      incremental = Integer.parseInt(arg[3]);
    }
    
    // For example, 8, 12, 3, 2 gives 008, 010, 012; a begin above end gives no literals, and a
    // step of 0 repeats begin until the limit check throws.
    for(int i = begin; i <= end; i += incremental) {
      String num = String.valueOf(i);
      if(num.length() < digit) {
        int difference = digit - num.length();
        for(int j = 0; j < difference; j++) {
          num = "0" + num;
        }
      }
      parameter_.add(new Literal(num));
      if(parameter_.size() > limitNumber_) throw new LimitExceededException(
        bundle_.getString("p_zipped.exceed.limit_num"));
    }
  }
  
}
