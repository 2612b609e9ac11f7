package deferred;

public interface ProviderListener
{
}
