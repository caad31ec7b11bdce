# Stand-in for the IDE's Python plug-in: the skeleton of the builtins module (the names every module sees), without code.
class object: pass
class type(object): pass
class int(object): pass
class bool(int): pass
class float(object): pass
class complex(object): pass
class str(object): pass
class bytes(object): pass
class bytearray(object): pass
class list(object): pass
class tuple(object): pass
class dict(object): pass
class set(object): pass
class frozenset(object): pass
class range(object): pass
class slice(object): pass
class property(object): pass
class staticmethod(object): pass
class classmethod(object): pass
class super(object): pass
class BaseException(object): pass
class Exception(BaseException): pass
class StopIteration(Exception): pass
class ArithmeticError(Exception): pass
class ZeroDivisionError(ArithmeticError): pass
class AssertionError(Exception): pass
class AttributeError(Exception): pass
class ImportError(Exception): pass
class ModuleNotFoundError(ImportError): pass
class LookupError(Exception): pass
class IndexError(LookupError): pass
class KeyError(LookupError): pass
class NameError(Exception): pass
class OSError(Exception): pass
class RuntimeError(Exception): pass
class NotImplementedError(RuntimeError): pass
class TypeError(Exception): pass
class ValueError(Exception): pass
def abs(x): pass
def all(iterable): pass
def any(iterable): pass
def callable(obj): pass
def dir(obj=None): pass
def enumerate(iterable, start=0): pass
def filter(function, iterable): pass
def getattr(obj, name, default=None): pass
def hasattr(obj, name): pass
def hash(obj): pass
def id(obj): pass
def input(prompt=None): pass
def isinstance(obj, class_or_tuple): pass
def issubclass(cls, class_or_tuple): pass
def iter(obj): pass
def len(obj): pass
def map(function, *iterables): pass
def max(*args, key=None): pass
def min(*args, key=None): pass
def next(iterator, default=None): pass
def open(file, mode='r', encoding=None): pass
def print(*values, sep=' ', end='\n', file=None, flush=False): pass
def repr(obj): pass
def reversed(sequence): pass
def round(number, ndigits=None): pass
def setattr(obj, name, value): pass
def sorted(iterable, key=None, reverse=False): pass
def sum(iterable, start=0): pass
def vars(obj=None): pass
def zip(*iterables): pass
