/*
 * Describes a Simple XML request document rooted at R whose attributes and nested body all carry
 * fixed defaults: version "1.0", context "notification", name "mandatory", type "count", and a p
 * body holding a t element named "News". A new instance can be sent with no setup, and any other
 * content comes from BaseAuthDocument.
 */
package com.valritix.mbcphone.screen.model.docs.news;

import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "R", strict = false)
public class MustReadNewsRequest extends BaseAuthDocument
{
  @Attribute(name = "v")
  public String version = "1.0";

  @Attribute(name = "c")
  private String context = "notification";

  @Attribute(name = "n")
  private String name = "mandatory";

  @Attribute(name = "t")
  private String documentType = "count";

  @Element(name = "p")
  private Body body = new Body();

  /**
   * Body and DocType exist only to nest the t element, carrying the n attribute, inside the p
   * element.
   */
  @Root(strict = false)
  private static class Body {
    @Element(name = "t")
    private DocType type = new DocType();
  }

  @Root(strict = false)
  private static class DocType {
    @Attribute(name = "n")
    private String type = "News";
  }
}
