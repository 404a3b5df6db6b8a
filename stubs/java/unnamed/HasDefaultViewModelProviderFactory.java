// Stand-in for lifecycle 2.5's HasDefaultViewModelProviderFactory (its default creation extras); lifecycle 2.3.1's asks for a factory instead.
package unnamed;

public interface HasDefaultViewModelProviderFactory {
    TypedStore getDefaultViewModelCreationExtras();
}
