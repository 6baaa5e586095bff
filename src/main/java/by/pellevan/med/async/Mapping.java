package by.pellevan.med.async;

/**
 * One step of a Future chain: map gets the value, recover gets the error of the step before.
 */
public abstract class Mapping<A, B> {
    /**
     * A throw here becomes the error handed to the next step's recover.
     */
    public abstract Result<B> map(A it) throws Exception;

    /**
     * Passes the error on to the next step.
     */
    public Result<B> recover(Exception e) {
        return reject(e);
    }

    /**
     * For Void steps: a value of null.
     */
    protected final Result<B> result() {
        return Result.value(null);
    }

    protected final Result<B> result(B value) {
        return Result.value(value);
    }

    protected final Result<B> reject(Exception e) {
        return Result.error(e);
    }
}
