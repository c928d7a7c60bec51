/*
 * Holds an explicit list of literals, optionally seeded by the constructor's literal; addLiteral
 * appends more and throws LimitExceededException when the list grows past limitNumber_.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class StringExpression extends Expression {
  
  private ArrayList parameter_;
  
  protected static ResourceBundle bundle_;
  static {
    try{
      bundle_ = ResourceBundle.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
    } catch (MissingResourceException e) {
    }
  } 
  
  StringExpression(int limit) {
    super(null, limit);
    parameter_ = new ArrayList();
  }
  
  StringExpression(Literal literal, int limit) {
    super(literal, limit);
    parameter_ = new ArrayList();
    // The seed literal counts toward the list but is not checked against the limit here.
    parameter_.add(literal);
  }
  
  void addLiteral(Literal literal) throws LimitExceededException {
    parameter_.add(literal);
    if(parameter_.size() > limitNumber_) throw new LimitExceededException(
      bundle_.getString("p_zipped.exceed.limit_num"));
  }
  
  Literal[] literals() {
    return (Literal[])parameter_.toArray(new Literal[0]);
  }
  
}
