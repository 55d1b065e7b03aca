#!/usr/bin/env python3
"""Recomputes the list of first-commit files of a program module that do not compile yet (greedy fixpoint)
and writes it into the module's pom between BEGIN/END not compiling yet.
usage, from the project root after one `mvn -B -q test-compile -DskipTests`: python3 tools/fixpoint.py <ebook|zxbook>"""
import os, re, subprocess, sys
mod = os.path.abspath(sys.argv[1]); root = os.path.dirname(mod); src = os.path.join(root, 'src/main/java')
pom = open(os.path.join(mod, 'pom.xml')).read()
inc = re.findall(r'<include>([^<]+)</include>', pom[pom.index('<includes>'):pom.index('</includes>')])
exsec = pom[pom.index('<excludes>'):pom.index('</excludes>')]
static_ex = re.findall(r'<exclude>([^<]+)</exclude>', exsec[:exsec.index('BEGIN not compiling')])
def ant(pat):
    r = re.escape(pat).replace(r'\*\*/', '(.*/)?').replace(r'\*\*', '.*').replace(r'\*', '[^/]*').replace(r'\?', '[^/]')
    return re.compile('^' + r + '$')
incs = [ant(p) for p in inc]; exs = [ant(p) for p in static_ex]
files = []
for d, _, fs in os.walk(src):
    for f in fs:
        if f.endswith('.java'):
            rel = os.path.relpath(os.path.join(d, f), src)
            if any(p.match(rel) for p in incs) and not any(p.match(rel) for p in exs):
                files.append(rel)
cpf = os.path.join(mod, 'target/cp.txt')
if not os.path.exists(cpf) or os.path.getmtime(cpf) < os.path.getmtime(os.path.join(mod, 'pom.xml')):
    subprocess.run(['mvn', '-B', '-q', '-pl', 'stubs,' + os.path.basename(mod), 'dependency:build-classpath', '-Dmdep.outputFile=' + cpf], cwd=root, check=True)
cp = ':'.join(os.path.join(root, 'stubs/target/classes') if '/com/meizu/media/stubs/' in e else e
              for e in open(cpf).read().strip().split(':')) + ':' + os.path.join(mod, 'target/classes')
# classes an earlier build compiled from the sources would hide what doesn't compile now: drop them (R stays)
cls = os.path.join(mod, 'target/classes')
for d, _, fs in os.walk(cls):
    for f in fs:
        if f.endswith('.class'):
            top = f[:-6].split('$')[0]
            rel = os.path.relpath(os.path.join(d, top + '.java'), cls)
            if top != 'R' and os.path.exists(os.path.join(src, rel)):
                os.remove(os.path.join(d, f))
out = '/tmp/fp-' + root.strip('/').replace('/', '_') + '-' + os.path.basename(mod)
bad = set()
while True:
    todo = sorted(set(files) - bad)
    open(out + '.args', 'w').write('\n'.join(os.path.join(src, f) for f in todo))
    subprocess.run(['rm', '-rf', out]); os.makedirs(out)
    r = subprocess.run(['javac', '-d', out, '-proc:none', '--release', '8', '-encoding', 'UTF-8', '-nowarn', '-Xmaxerrs', '100000',
                        '-implicit:none', '-sourcepath', '', '-cp', cp, '@' + out + '.args'], capture_output=True, text=True)
    errs = set(os.path.relpath(m, src) for m in re.findall(r'^(/\S+\.java):\d+: error', r.stderr, re.M))
    print(len(todo), 'files,', len(errs), 'with errors', file=sys.stderr)
    if not errs:
        break
    bad |= errs
lines = ''.join('            <exclude>%s</exclude>\n' % f.replace('$', '?') for f in sorted(bad))
s = pom.index('            <!-- BEGIN not compiling yet -->\n') + len('            <!-- BEGIN not compiling yet -->\n')
e = pom.index('            <!-- END not compiling yet -->')
open(os.path.join(mod, 'pom.xml'), 'w').write(pom[:s] + lines + pom[e:])
print(len(bad), 'excluded of', len(files))
