package unnamed;

public interface Predicate
{
    boolean accept(final Object value);
}
