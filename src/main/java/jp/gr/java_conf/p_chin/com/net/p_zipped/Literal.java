/*
 * A string node of the expansion tree with an ordered list of child literals; toString gives the
 * string, and children() gives a new array of the children.
 */
package jp.gr.java_conf.p_chin.com.net.p_zipped;

import java.util.ArrayList;
import java.util.List;

class Literal {
  private String string_;
  private List children_;
  
  Literal(String s) {
    string_ = s;
    children_ = new ArrayList();
  }
  
  void addChild(Literal literal) {
    children_.add(literal);
  }
  
  Literal[] children() {
    return (Literal[])children_.toArray(new Literal[0]);
  }
  
  public String toString() {
    return string_;
  }
}
