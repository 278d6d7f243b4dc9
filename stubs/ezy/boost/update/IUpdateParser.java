// Stand-in for the update library's IUpdateParser (ezy.boost.update), which no registry serves.
// Own code, written from HomeActivity's parser.
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
