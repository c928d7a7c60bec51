/*
 * Plain holder for one found link: the URL string, the increment flag, and an optional name and
 * image name; the one-argument constructor sets increment to false.
 */
package jp.gr.java_conf.p_chin.page_scanner.parser;

public class Link
{
    public String  link;
    public boolean increment;
    public String  name;
    public String  image;
    
    public Link(String link)
    {
        this(link, false);
    }
    
    public Link(String link, boolean increment)
    {
        this.link      = link;
        this.increment = increment;
    }
    
    public Link(String link, boolean increment, String name, String image)
    {
        this.link      = link;
        this.increment = increment;
        this.name      = name;
        this.image     = image;
    }
    
}
