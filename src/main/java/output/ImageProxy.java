/*
 * An empty image type the dispatch test hands to an in-memory capture.
 */
package output;

public class ImageProxy
{
}
